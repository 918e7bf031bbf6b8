package com.welvatix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvatix.db.contract.impl.NoteContractImpl;
import com.welvatix.db.contract.impl.NoteContractImpl.Note;
import com.welvatix.db.dao.QugoDAO;
import com.welvatix.resources.ResourceManagerFactory;

import org.apache.commons.io.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Listener events are posted to the main looper, which these tests idle themselves in await.
 */
@RunWith(RobolectricTestRunner.class)
public class QugoDbManagerTest {

    /**
     * Events in arrival order: either QugoQueryResult objects or strings of the form "error <code>
     * <token>".
     */
    private final List<Object> events = new ArrayList<Object>();

    private final QugoDbQueryListener listener = new QugoDbQueryListener() {
        public void onError(int errorCode, int token) { events.add("error " + errorCode + " " + token); }
        public void onQuery(QugoQueryResult result) { events.add(result); }
        public void onDelete(QugoQueryResult result) { events.add(result); }
        public void onInsert(QugoQueryResult result) { events.add(result); }
        public void onUpdate(QugoQueryResult result) { events.add(result); }
        public void onBulkInsert(QugoQueryResult result) { events.add(result); }
    };

    private QugoDbManager manager;

    @Before
    public void setUp() throws Exception {
        manager = QugoDbManagerFactory.getDbManager(RuntimeEnvironment.getApplication(), listener);
        // Creates the note and tag tables before each test; the test fails if the script does not
        // run.
        assertTrue(manager.executeSqlScript(NoteContractImpl.SCHEMA));
    }

    /** The next listener event for the given token, once the worker and the main looper have run. */
    private Object await(int token) throws InterruptedException {
        // Waits up to 500 x 10 ms, about 5 seconds, idling the main looper each turn so results
        // posted there reach the listener. If nothing arrives, remove(0) throws and the test
        // fails.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Object event = events.remove(0);
        // Error strings are not checked here; callers compare the whole string, token included.
        if (event instanceof QugoQueryResult) assertEquals(token, ((QugoQueryResult) event).getToken());
        return event;
    }

    private static List<QugoDAO> notes(String... titles) {
        List<QugoDAO> list = new ArrayList<QugoDAO>();
        // Id 0 marks a note not yet stored; the title is also used as the body.
        for (String title : titles) list.add(new Note(0, title, title));
        return list;
    }

    @Test
    public void syncCrudThroughTheProvider() throws Exception {
        int id = (int) manager.insertSync(new Note(0, "a", "first")).getId();
        assertTrue(id > 0);
        assertEquals(1, manager.updateSync(new Note(id, "a", "second")).getRowsAffected());
        assertEquals("second", ((Note) manager.querySync(new Note(id, null, null)).getDaoList().get(0)).body);
        assertEquals(1, manager.deleteSync(new Note(id, null, null)).getRowsAffected());
        assertTrue(manager.querySync(new Note(id, null, null)).getDaoList().isEmpty());
    }

    @Test
    public void syncBulkInsertCountsOnlyInsertedRows() throws Exception {
        // title is UNIQUE, so the second "b" is not inserted and only 2 rows count.
        assertEquals(2, manager.insertSync(notes("b", "c", "b")).getRowsAffected());
    }

    @Test
    public void syncQueryByTypeKeepsItsTypeWhenCached() throws Exception {
        manager.insertSync(notes("b", "c"));
        for (int i = 0; i < 2; i++) {
            // Run twice; the second call must return the same two rows as the first.
            QugoQueryResult result = manager.querySyncMultipleArgs(new Note(0, null, null), NoteContractImpl.Query.TITLE, new String[] {"b", "c"});
            assertEquals(2, result.getDaoList().size());
        }
    }

    @Test
    public void syncJoin() throws Exception {
        manager.insertSync(notes("b"));
        // Gives each stored note one tag named after its title.
        manager.executeSqlScript("INSERT INTO tag (note_id, name) SELECT _id, title FROM note");
        Note joined = (Note) manager.joinQuerySync(new Note(0, null, null), NoteContractImpl.Join.TAGS).getDaoList().get(0);
        assertEquals("b", joined.tag);
    }

    @Test
    public void asyncCrudReportsToTheListener() throws Exception {
        int token = manager.insert(new Note(0, "a", "first"));
        int id = (int) ((QugoQueryResult) await(token)).getId();
        assertTrue(id > 0);

        token = manager.insert(notes("b", "c", "b"));
        assertEquals(2, ((QugoQueryResult) await(token)).getRowsAffected());

        token = manager.update(new Note(id, "a", "second"));
        assertEquals(1, ((QugoQueryResult) await(token)).getRowsAffected());

        token = manager.query(new Note(id, null, null));
        assertEquals("second", ((Note) ((QugoQueryResult) await(token)).getDaoList().get(0)).body);

        manager.executeSqlScript("INSERT INTO tag (note_id, name) SELECT _id, title FROM note");
        token = manager.joinQuery(new Note(0, null, null), NoteContractImpl.Join.TAGS);
        List<QugoDAO> joined = ((QugoQueryResult) await(token)).getDaoList();
        // Tags come back in note._id order. The duplicate "b" was rejected, so there are three.
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(((Note) joined.get(0)).tag, ((Note) joined.get(1)).tag, ((Note) joined.get(2)).tag));

        token = manager.delete(new Note(id, null, null));
        assertEquals(1, ((QugoQueryResult) await(token)).getRowsAffected());

        token = manager.insert(new Note(0, "b", "again"));
        // "b" already exists, so the UNIQUE title makes this insert fail, reported with error code
        // 3 and this token.
        assertEquals("error 3 " + token, await(token));
    }

    @Test
    public void aContextKeepsItsManagerSoTokensStayDistinct() throws Exception {
        int first = manager.insert(new Note(0, "a", null));
        // Asks the factory again with the same application context; the two tokens must still
        // differ.
        int second = QugoDbManagerFactory.getDbManager(RuntimeEnvironment.getApplication(), listener).insert(new Note(0, "b", null));
        assertNotEquals(first, second);
        // await takes events in order and checks each token, so both inserts must report, first
        // before second.
        await(first);
        await(second);
    }

    @Test
    public void executeSqlScriptRunsTheCategorysSqlFile() throws Exception {
        File script = new File(ResourceManagerFactory.getResourceManager(RuntimeEnvironment.getApplication()).getPathQuery()
                .getResourceRootDirectory(), "resources/7/downloaded/animations/integration_resource_initial.sql");
        FileUtils.writeStringToFile(script, "INSERT INTO note (title) SELECT 'x' ; INSERT INTO note (title) SELECT 'y'", StandardCharsets.UTF_8);
        assertTrue(manager.executeSqlScript(7));
        assertEquals(2, manager.querySyncMultipleArgs(new Note(0, null, null), NoteContractImpl.Query.TITLE, new String[] {"x", "y"}).getDaoList().size());
    }
}
