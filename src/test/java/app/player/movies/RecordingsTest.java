package app.player.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.dialog.EditorDialogFragment;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.main.Preferences;
import app.model.EpgEvent;
import app.task.CopyMovieTask;
import app.task.CoverUpdateTask;
import app.task.CreateFolderTask;
import app.task.DeleteRequest;
import app.task.MoveFileTask;
import app.task.MoveMovieTask;
import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.player.R;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import receiver.ReceiverStandIn;
import testutil.Receiver;
import testutil.Jobs;

/** Recordings: the movie list, delete, rename, tags, copy and move, folders and covers on the receiver. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private static final String DETECTIVE = "/hdd/movie/20240101 2015 - Channel One HD - The Detective.ts";
    private static final String SPACE = "/hdd/movie/20240102 2000 - Movie Max - Space Journey.ts";
    private ReceiverStandIn receiver;
    private Context context;

    /**
     * Sets both fields; tearDown depends on this having run.
     */
    private void start(boolean ssh) throws Exception {
        receiver = Receiver.start(ssh);
        context = Receiver.pointAt(receiver);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    /**
     * box can return null, so it is checked before Files.exists is asked.
     */
    private boolean onReceiver(String path) {
        return receiver.store.box(path) != null && Files.exists(receiver.store.box(path));
    }

    @Test
    public void moviesScreenListsTheRecordingsOfTheMovieFolder() throws Exception {
        start(false);
        MainActivityPlayer activity = Robolectric.buildActivity(MainActivityPlayer.class).setup().get();
        activity.selectDrawerItem(R.id.drawer_movie);
        // Page 2 is the default folder; opening the screen reads it from the receiver.
        Jobs.waitFor(() -> activity.findViewById(2) instanceof ListView && ((ListView) activity.findViewById(2)).getCount() == 2);
        // The adapter's cursor gives the rows in the order the list shows them.
        Cursor rows = ((MovieListViewAdapter) ((ListView) activity.findViewById(2)).getAdapter()).getCursor();
        // Newest first (movie_sort 3).
        rows.moveToFirst();
        assertEquals("Space Journey", rows.getString(rows.getColumnIndex("title")));
        rows.moveToNext();
        assertEquals("The Detective", rows.getString(rows.getColumnIndex("title")));
        // Its loading/empty text is gone once the rows are there.
        View page = (View) activity.findViewById(2).getParent();
        assertEquals(View.GONE, page.findViewById(R.id.textViewMovieEmpty).getVisibility());

        // The folder icon opens the tree; a tap on a folder opens its page.
        activity.findViewById(R.id.icon_folder).performClick();
        View series = null;
        // Keeps the last clickable touchable whose node text is "Series". With no match, series
        // stays null and performClick throws.
        for (View v : activity.findViewById(R.id.treecontainer).getTouchables())
            if (v.hasOnClickListeners() && v.findViewById(R.id.node_value) != null && "Series".contentEquals(((TextView) v.findViewById(R.id.node_value)).getText()))
                series = v;
        series.performClick();
        // Its page is shown and the tree is closed.
        ViewPager pager = activity.findViewById(R.id.viewpager_movie);
        // The page for "Series" is index 3.
        Jobs.waitFor(() -> pager.getCurrentItem() == 3);
        assertEquals("Series", pager.getAdapter().getPageTitle(3));
        assertEquals(View.GONE, activity.findViewById(R.id.treecontainer).getVisibility());
    }

    @Test
    public void trashIsFilledAndEmptiedFromTheMoviesScreen() throws Exception {
        start(false);

        MainActivityPlayer activity = Robolectric.buildActivity(MainActivityPlayer.class).setup().get();
        activity.selectDrawerItem(R.id.drawer_movie);
        Jobs.waitFor(() -> activity.findViewById(2) instanceof ListView && ((ListView) activity.findViewById(2)).getCount() == 2);
        Cursor rows = ((MovieListViewAdapter) ((ListView) activity.findViewById(2)).getAdapter()).getCursor();
        rows.moveToFirst();
        // The first row is Space Journey, because the newest comes first.
        String file = rows.getString(rows.getColumnIndex("file"));
        // The event passed to the task carries only the title.
        EpgEvent movie = new EpgEvent();
        movie.setTitle("Space Journey");
        String trash = AppController.getInstance(context).getTrashDir();
        // Moving to the trash renames the recording and its companions over FTP.
        assertTrue(Jobs.run(activity, new MoveFileTask("Trash", 6, file, trash, "x", 1L, null, movie)).success);
        // The expected path is the trash dir as returned, followed by the recording's base name.
        String trashed = trash + file.substring(file.lastIndexOf('/') + 1);
        assertTrue(onReceiver(trashed) && onReceiver(trashed + ".meta") && !onReceiver(file));

        // Taken before the menu action, so the wait below ends only when a newer dialog appears.
        Dialog help = ShadowDialog.getLatestDialog();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_trash));
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != help);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor(() -> !onReceiver(trashed));
        // Emptying the trash leaves the recording outside it in place.
        assertTrue(onReceiver(DETECTIVE));
    }

    @Test
    public void deleteRenameAndTagsChangeTheRecordings() throws Exception {
        start(false);
        DeleteRequest delete = Jobs.run(context, new DeleteRequest("Delete", SPACE, "Space Journey", false));
        assertTrue(delete.success);
        assertFalse(onReceiver(SPACE));
        assertFalse(onReceiver(SPACE + ".meta"));

        DreamEpgConnection client = DreamEpgConnection.getInstance();
        String ref = "1:0:0:0:0:0:0:0:0:0:" + DETECTIVE;
        // The new title becomes the file name in the same folder. Meta field 1 holds the title.
        assertTrue(client.renameMovie(DETECTIVE, ref, "The Detective", "Harbour Case", null, false, false));
        String renamed = "/hdd/movie/Harbour Case.ts";
        assertTrue(onReceiver(renamed));
        assertEquals("Harbour Case", receiver.store.meta(receiver.store.box(renamed))[1]);

        String newRef = "1:0:0:0:0:0:0:0:0:0:" + renamed;
        // The first call writes "Crime Harbour" into meta field 4. The second, with its last flag
        // true and "Crime", leaves "Harbour", so that call takes the given tag out of the field.
        assertTrue(client.renameMovie(renamed, newRef, null, null, "Crime Harbour", true, false));
        assertEquals("Crime Harbour", receiver.store.meta(receiver.store.box(renamed))[4]);
        assertTrue(client.renameMovie(renamed, newRef, null, null, "Crime", false, true));
        assertEquals("Harbour", receiver.store.meta(receiver.store.box(renamed))[4]);

        // The tag editor's list replaces the receiver's /etc/enigma2/movietags.
        assertTrue(client.saveMovieTags(EditorDialogFragment.parseTags("Crime\n News \n\nCrime")));
        // The saved file holds Crime and News: spaces around " News " are trimmed, and the blank
        // line and the second Crime are gone.
        assertEquals(Arrays.asList("Crime", "News"), Files.readAllLines(receiver.store.box("/etc/enigma2/movietags")));
    }

    @Test
    public void copyMoveAndFoldersWorkOverFtpAndSsh() throws Exception {
        start(true);
        // A name with a quote must reach the shell as one word.
        String quoted = "/hdd/movie/It's on.ts";
        // The quoted name is made in the store before the task runs, so the copy has a source.
        Files.copy(receiver.store.box(SPACE), receiver.store.box(quoted));
        CopyMovieTask copy = Jobs.run(context, new CopyMovieTask("Copy", quoted, "/hdd/movie/Series/", 1L, null));
        assertTrue(copy.success);
        assertTrue(onReceiver("/hdd/movie/Series/It's on.ts") && onReceiver(quoted));
        // A recording larger than the free space that df reports is not copied.
        assertFalse(Jobs.run(context, new CopyMovieTask("Copy", SPACE, "/hdd/movie/Series/", Long.MAX_VALUE / 2000, null)).success);
        assertFalse(onReceiver("/hdd/movie/Series/20240102 2000 - Movie Max - Space Journey.ts"));

        // The move takes the recording's .jpg along, as the check below shows.
        MoveMovieTask move = Jobs.run(context, new MoveMovieTask("Move", DETECTIVE, "/hdd/movie/Series", 1L, null));
        assertTrue(move.success);
        assertFalse(onReceiver(DETECTIVE));
        assertTrue(onReceiver("/hdd/movie/Series/20240101 2015 - Channel One HD - The Detective.ts"));
        assertTrue(onReceiver("/hdd/movie/Series/20240101 2015 - Channel One HD - The Detective.jpg"));

        // Made over FTP with a parent path ending in a slash; the SSH call below passes one
        // without.
        assertTrue(Jobs.run(context, new CreateFolderTask("/hdd/movie/", "Films")).success);
        assertTrue(Files.isDirectory(receiver.store.box("/hdd/movie/Films")));
        // Without FTP the folder is made with mkdir over SSH, its name kept as typed.
        Preferences.init(context).setString("edittext_portftp", "1");
        // The name holds a quote, double quotes and a dollar sign. The check below finds the
        // folder under exactly that name.
        assertTrue(Jobs.run(context, new CreateFolderTask("/hdd/movie", "Kid's \"best\" $1")).success);
        assertTrue(Files.isDirectory(receiver.store.box("/hdd/movie/Kid's \"best\" $1")));
    }

    @Test
    public void storedRecordingsGetCoversAndFilterByWholeTags() throws Exception {
        start(false);
        AppController controller = AppController.getInstance(context);
        // The movie folder is loaded into the database first, because the cover task and the
        // queries below read the database.
        controller.updateMovies(controller.getMovieDir(true), false);
        Jobs.run(context, new CoverUpdateTask());
        // Arguments are sort, folder and tag; null leaves that filter out.
        Cursor rows = controller.database.queryMoviesFiltered(0, "/hdd/movie/", null);
        rows.moveToFirst();
        // Sorted by title: Space Journey has no cover, The Detective has one.
        assertNull(rows.getBlob(rows.getColumnIndex("cover")));
        rows.moveToNext();
        assertNotNull(rows.getBlob(rows.getColumnIndex("cover")));
        rows.close();

        assertEquals(1, controller.database.queryMoviesFiltered(0, null, "Film").getCount());
        // "Crim" is only part of the tag "Crime", so no recording matches it; "Film" above matches
        // one whole tag.
        assertEquals(0, controller.database.queryMoviesFiltered(0, null, "Crim").getCount());
        assertEquals(0, controller.database.queryMoviesFiltered(0, "/hdd/movie/.Trash/", null).getCount());
    }
}
