package prilelor.dadyso;

import androidx.appcompat.app.AppCompatActivity;

public class SongByServerPlaylistActivity extends AppCompatActivity {
}
