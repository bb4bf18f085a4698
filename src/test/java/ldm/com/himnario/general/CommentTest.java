/*
 * Tests the comment form, CommentSystemActivity, opened from Main's menu or with a hymnal type, id
 * and name in its intent. The Served rule starts a server that the app reaches through the proxy
 * setting. The tests parse what it received, from comments(), as JSON to check app, type, subType,
 * message and reference. send fills the message, taps send and waits for a given toast, which
 * tells the success, failure and refusal paths apart.
 */
package ldm.com.himnario.general;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ldm.com.himnario.R;
import ldm.com.himnario.Served;
import ldm.com.himnario.activity.general.CommentSystemActivity;
import ldm.com.himnario.activity.main.Main;
import ldm.com.himnario.model.common.Option;

import static ldm.com.himnario.Screen.next;
import static ldm.com.himnario.Screen.startMain;
import static ldm.com.himnario.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    private static final String SENT = "Gracias, su comentario fue enviado";
    private static final String FAILED = "No se pudo enviar su comentario";

    /**
     * A new server and folder for each test, closed after it.
     */
    @Rule
    public Served served = new Served();

    private static void send(final CommentSystemActivity form, String message, final String toast) throws Exception {
        // Clears earlier toasts, so a toast left over from a previous send cannot end the wait at
        // once.
        ShadowToast.reset();
        form.<EditText>findViewById(R.id.et_message).setText(message);
        form.findViewById(R.id.b_send).performClick();
        until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static CommentSystemActivity hymnalForm(String type) {
        // The id 107 and the name come back in the post as reference.hymnal._id and
        // reference.hymnal.name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentSystemActivity.class)
                .putExtra("type", type).putExtra("id", "107").putExtra("name", "Cantaré al Señor");
        return Robolectric.buildActivity(CommentSystemActivity.class, intent).setup().get();
    }

    @Test
    public void generalCommentFromMainsMenuIsPostedAndClosesTheForm() throws Exception {
        Main main = startMain().get();
        main.onOptionsItemSelected(main.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.i_comments));
        CommentSystemActivity form = next(main, CommentSystemActivity.class);
        // A general comment has no reference line on the form, and its JSON has no reference key.
        assertEquals(View.GONE, form.findViewById(R.id.tv_reference).getVisibility());
        form.findViewById(R.id.rb_suggestion).performClick();
        send(form, "Gracias por la aplicación", SENT);
        assertTrue(form.isFinishing());
        JSONObject posted = new JSONObject(served.server.comments().get(0));
        assertEquals("LLDM_HB", posted.getString("app"));
        assertEquals(Option.TYPE_GENNERAL, posted.getString("type"));
        assertEquals("SUGGESTION", posted.getString("subType"));
        assertEquals("Gracias por la aplicación", posted.getString("message"));
        assertFalse(posted.has("reference"));
    }

    @Test
    public void songErrorReportAndHymnOfTheDaySendTheSongAsReference() throws Exception {
        // No subtype is picked here, so a hymnal comment is posted as ERROR.
        CommentSystemActivity form = hymnalForm(Option.TYPE_HYMNAL);
        send(form, "Falta una estrofa", SENT);
        JSONObject posted = new JSONObject(served.server.comments().get(0));
        assertEquals("ERROR", posted.getString("subType"));
        assertEquals("107", posted.getJSONObject("reference").getJSONObject("hymnal").getString("_id"));

        form = hymnalForm(Option.TYPE_HYMNAL_DAY);
        // The hymn-of-the-day form hides the error choice and sends a date. Month 0 in updateDate
        // is January, so 2030, 0, 6 is posted as 2030-01-06.
        assertEquals(View.GONE, form.findViewById(R.id.rb_error).getVisibility());
        form.<DatePicker>findViewById(R.id.dp_subsuggestion_day).updateDate(2030, 0, 6);
        send(form, "Para el domingo", SENT);
        posted = new JSONObject(served.server.comments().get(1));
        assertEquals(Option.TYPE_HYMNAL_DAY, posted.getString("type"));
        assertEquals("SUGGESTION", posted.getString("subType"));
        assertEquals("Cantaré al Señor", posted.getJSONObject("reference").getJSONObject("hymnal").getString("name"));
        assertEquals("2030-01-06", posted.getJSONObject("reference").getString("date"));
    }

    @Test
    public void emptyMessageNoNetworkAndRefusedPostKeepTheForm() throws Exception {
        CommentSystemActivity form = hymnalForm(Option.TYPE_HYMNAL);
        send(form, "", "Escriba un mensaje antes de enviar");

        ConnectivityManager network = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the form stops before posting. The saved network info is put back
        // afterwards so later sends reach the server.
        shadowOf(network).setActiveNetworkInfo(null);
        send(form, "Hola", "No tiene conexión a internet");
        shadowOf(network).setActiveNetworkInfo(connected);

        // Blanks pass the form's check, and the server answers success false.
        form = hymnalForm(Option.TYPE_HYMNAL);
        send(form, "   ", FAILED);
        // A failed post leaves the form open with its button enabled for another try.
        assertTrue(form.findViewById(R.id.b_send).isEnabled());
        assertFalse(form.isFinishing());

        // With the server closed the post fails again. comments() is empty, so nothing was
        // recorded in this test, the blank post included, and the message field is enabled again.
        served.server.close();
        send(form, "Hola", FAILED);
        assertTrue(served.server.comments().isEmpty());
        assertTrue(form.findViewById(R.id.et_message).isEnabled());
    }
}
