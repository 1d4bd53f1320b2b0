package prilelor.dadyso;

import androidx.appcompat.app.AppCompatActivity;

public class SelectSongActivity extends AppCompatActivity {
}
