// Stand-in for the Android host that launches the app: see stubs/README.md. Under Robolectric it
// starts the app as Android does (MyApplication, then MainActivity) against the backend
// stand-in, lets it load its settings and wallpapers, prints what the screen shows and saves a
// screenshot (-Dscreenshot=FILE, target/screenshot.png unless given).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eltevel.MainActivity;
import com.eltevel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    Backend backend = new Backend().start();
    try {
      // A device has an id of its own; Robolectric's has none
      Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60");
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      TextView counter = activity.findViewById(R.id.tvPageCounter);
      // The settings arrive, then the first wallpaper is fetched and faded in.
      for (int i = 0; i < 100 && counter.getText().length() == 0; i++) {
        idle(100);
      }
      for (int i = 0; i < 20; i++) {
        idle(150);
      }
      String list = "none";
      for (int id : new int[] {R.id.btnNews, R.id.btnTop, R.id.btnFavor}) {
        ToggleButton button = activity.findViewById(id);
        if (button.isChecked()) {
          list = button.getText().toString();
        }
      }
      System.out.println("Page counter: " + counter.getText());
      System.out.println("List: " + list);
      System.out.println("Current wallpaper: " + activity.getCurrentId());

      View screen = activity.getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      // Fresco fades an image in from its first drawing on: draw, let the fade run, draw again.
      screen.draw(new Canvas(bitmap));
      idle(500);
      screen.draw(new Canvas(bitmap));
      File file = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
      try (FileOutputStream out = new FileOutputStream(file)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screenshot: " + file);
    } finally {
      backend.stop();
    }
  }

  /**
   * On a device the main loop runs by itself. Here time passes only when this advances
   * Robolectric's paused looper, and the real sleep gives background threads time to answer.
   */
  private static void idle(long millis) throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    Thread.sleep(50);
  }
}
