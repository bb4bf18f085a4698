/*
 * Tests DropboxTasker's listing and song download, and ProgressOutputStream. The system property
 * dropbox.root points at a temporary folder whose songs directory the tests fill. Results reach
 * the test through Caller, a real Activity that receives the listing, and through an optional
 * finish listener; until polls for them while the looper runs. Downloaded files are checked under
 * Music/LDMHB of external storage, together with the progress dialog's last state.
 */
package ldm.com.himnario.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ldm.com.himnario.business.dropbox.DropboxTasker;
import ldm.com.himnario.business.dropbox.ProgressOutputStream;
import ldm.com.himnario.model.dropbox.DropboxTaskerInterface;

import static ldm.com.himnario.Screen.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    /** A caller of DropboxTasker, as an Activity of the app would be. */
    public static class Caller extends Activity implements DropboxTaskerInterface {
        /**
         * Stays null until the tasker hands over a listing, which the test polls for.
         */
        List<String> documents;

        @Override
        public void resultListDocuments(List<String> list) {
            documents = list;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Caller caller;
    private boolean finished;

    @Before
    public void setUp() throws Exception {
        // Set before any tasker is made, so the listings and downloads below come from this
        // folder.
        System.setProperty("dropbox.root", folder.getRoot().getPath());
        new File(folder.getRoot(), "songs").mkdirs();
        caller = Robolectric.buildActivity(Caller.class).setup().get();
    }

    /**
     * Writes a zero-filled file of size bytes, so only its length matters in the checks.
     */
    private void song(String name, int size) throws Exception {
        Files.write(new File(folder.getRoot(), "songs/" + name).toPath(), new byte[size]);
    }

    @Test
    public void listingHandsThePathsUnderSongsToTheCaller() throws Exception {
        // Written b before a, yet listed a first, with paths rooted at the folder.
        song("b.mp3", 10);
        song("a.mp3", 10);
        new DropboxTasker(caller).getListDocuments();
        until(() -> caller.documents != null);
        assertEquals(Arrays.asList("/songs/a.mp3", "/songs/b.mp3"), caller.documents);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadWritesTheSongThenClosesTheDialogAndTellsTheListener() throws Exception {
        song("c.mp3", 50000);
        // The listener passed to the constructor sets finished, and the test waits on it; the
        // dialog must then stand at 100 and be closed.
        new DropboxTasker(caller, () -> finished = true).downLoadSong("c.mp3");
        until(() -> finished);
        assertEquals(50000, new File(Environment.getExternalStorageDirectory(), "Music/LDMHB/c.mp3").length());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadWithoutAListenerClosesTheDialog() throws Exception {
        song("d.mp3", 3000);
        new DropboxTasker(caller).downLoadSong("d.mp3");
        // Without a listener there is nothing to wait on, so the test waits for the dialog to
        // reach 100.
        until(() -> ShadowDialog.getLatestDialog() != null && ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() == 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3000, new File(Environment.getExternalStorageDirectory(), "Music/LDMHB/d.mp3").length());
    }

    @Test
    public void missingSongEndsInTheDialogsError() throws Exception {
        // This overload takes the listener on the call instead; it must stay uncalled when the
        // file is missing.
        new DropboxTasker(caller).downLoadSong("none.mp3", () -> finished = true);
        until(() -> "No se pudo descargar el archivo".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(finished);
    }

    @Test
    public void progressOutputStreamForwardsEveryWriteAndReportsTheRunningTotal() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        final List<Long> reported = new ArrayList<>();
        // The listener packs each report as completed * 10 + total, with total 6. The 3-byte write
        // gives 36, the offset write, which forwards only its middle bytes 4 and 5, gives 56, and
        // the single byte gives 66. The two 9s of the offset write are never forwarded.
        ProgressOutputStream stream = new ProgressOutputStream(6, out, (completed, total) -> reported.add(completed * 10 + total));
        stream.write(new byte[]{1, 2, 3});
        stream.write(new byte[]{9, 4, 5, 9}, 1, 2);
        stream.write(6);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, out.toByteArray());
        assertEquals(Arrays.asList(36L, 56L, 66L), reported);
    }
}
