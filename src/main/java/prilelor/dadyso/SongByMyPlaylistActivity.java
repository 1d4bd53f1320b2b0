package prilelor.dadyso;

import androidx.appcompat.app.AppCompatActivity;

public class SongByMyPlaylistActivity extends AppCompatActivity {
}
