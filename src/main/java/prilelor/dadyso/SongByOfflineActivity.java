package prilelor.dadyso;

import androidx.appcompat.app.AppCompatActivity;

public class SongByOfflineActivity extends AppCompatActivity {
}
