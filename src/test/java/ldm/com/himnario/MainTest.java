package ldm.com.himnario;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ldm.com.himnario.activity.general.Animation;
import ldm.com.himnario.activity.main.Main;

import static ldm.com.himnario.Screen.texts;
import static ldm.com.himnario.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void startShowsSplashAndFirstHymnalSongsFromDatabase() throws Exception {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(Animation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        until(() -> texts(main.getWindow().getDecorView()).contains("Alabad a Dios"));
        ListView list = main.findViewById(R.id.lv_hymnal);
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("A", "Canto 1", "Alabad a Dios", "Canto 2")));
        assertEquals("Himnario", main.getTitle().toString());
    }
}
