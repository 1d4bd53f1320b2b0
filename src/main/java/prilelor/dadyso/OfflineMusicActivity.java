package prilelor.dadyso;

import androidx.appcompat.app.AppCompatActivity;

public class OfflineMusicActivity extends AppCompatActivity {
}
