package urlcbase;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the leaflet pages: an AppCompat activity whose pages add their fragment themselves.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
