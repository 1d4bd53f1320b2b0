package prilelor.dadyso;

import androidx.appcompat.app.AppCompatActivity;

public class SongByOFFPlaylistActivity extends AppCompatActivity {
}
