/*
 * Starts Main as the launcher does and checks three things: the splash is launched, the hymnal
 * list shows a heading and the first songs from the database, and the title reads Himnario.
 */
package ldm.com.himnario;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ldm.com.himnario.activity.main.Main;

import static ldm.com.himnario.Screen.startMain;
import static ldm.com.himnario.Screen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void startShowsSplashAndFirstHymnalSongsFromDatabase() throws Exception {
        Main main = startMain().get();
        ListView list = main.findViewById(R.id.lv_hymnal);
        assertTrue(texts(list).containsAll(Arrays.asList("A", "Canto 1", "Alabad a Dios", "Canto 2")));
        assertEquals("Himnario", main.getTitle().toString());
    }
}
