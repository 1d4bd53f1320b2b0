package prilelor.dadyso;

import androidx.appcompat.app.AppCompatActivity;

public class SongByCatActivity extends AppCompatActivity {
}
