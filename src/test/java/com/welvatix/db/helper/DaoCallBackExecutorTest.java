package com.welvatix.db.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvatix.db.QugoDbManager;
import com.welvatix.db.QugoQueryResult;
import com.welvatix.db.contract.impl.NoteContractImpl;
import com.welvatix.db.contract.impl.NoteContractImpl.Note;
import com.welvatix.db.dao.QugoDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoCallBackExecutorTest {

    /**
     * Filled by the callbacks and drained in arrival order by await(). Each entry starts with the
     * kind and the token, so one assertion checks both the outcome and which request it belongs
     * to.
     */
    private final List<String> calls = new ArrayList<String>();

    private QugoDbQueryHelper helper;

    /** Records each callback; performMultipleDbOperations inserts a note when asked to. */
    class Recorder extends DaoCallBackExecutor {
        private final boolean insertOnWorker;

        Recorder(boolean insertOnWorker) {
            super(helper, new QugoDbQueryHelperListenerAdapter() {
                @Override
                public void onError(int errorCode, int token) { calls.add("error " + errorCode + " " + token); }
            });
            this.insertOnWorker = insertOnWorker;
        }

        /**
         * The override cannot throw checked exceptions, so a failing insert is rethrown unchecked.
         * With insertOnWorker false it returns null, which the tests expect to be reported as
         * error 4.
         */
        @Override
        protected Object performMultipleDbOperations(int token, QugoDbManager manager) {
            try {
                return insertOnWorker ? manager.insertSync(new Note(0, "w", null)) : null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        protected void triggerMultipleCallBack(int token, Object result, QugoQueryResult queryResult) {
            calls.add("multiple " + token + " " + queryResult.getId());
        }

        public void triggerInsertCallBack(int token, int id, QugoDAO dao) { calls.add("insert " + token + " " + id + " " + ((Note) dao).title); }
        public void triggerDeleteCallBack(int token, QugoDAO dao) { }
        public void triggerDeletesCallBack(int token, int rows) { }
        public void triggerUpdateCallBack(int token, int rows) { }
        public void triggerBulkInsertCallBack(int token, int rows) { }
        public void triggerQueryCallBack(int token, List<QugoDAO> results, boolean isJoin) { }
        public QugoDAO copyDAO(QugoDAO dao) { return dao; }
    }

    @Before
    public void setUp() throws Exception {
        // getInstance hands back one shared helper. The schema script runs before every test and
        // must report success.
        helper = QugoDbQueryHelper.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(helper.getDBManager().executeSqlScript(NoteContractImpl.SCHEMA));
    }

    /**
     * Polls up to 500 times 10 ms, about 5 s, and idles the main looper each time so posted
     * callbacks run. If nothing arrived, remove(0) throws and the test fails.
     */
    private String await() throws InterruptedException {
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return calls.remove(0);
    }

    @Test
    public void routesEachResultAndErrorToItsExecutor() throws Exception {
        int token = new Recorder(false).startInsert(new Note(0, "a", null));
        assertEquals("insert " + token + " 1 a", await());

        // Inserting the same note again is expected to give error 3 instead of an insert callback.
        token = new Recorder(false).startInsert(new Note(0, "a", null));
        assertEquals("error 3 " + token, await());
    }

    @Test
    public void runsOperationsOnAWorkerThread() throws Exception {
        int token = new Recorder(true).startAsynExecution();
        // Id 1 is the note inserted on the worker, the first row of the table.
        assertEquals("multiple " + token + " 1", await());

        token = new Recorder(false).startAsynExecution();
        assertEquals("error 4 " + token, await());

        // a result that ends after a newer request started names its own request
        Recorder recorder = new Recorder(true);
        // Two requests run on one executor. The older one is reported as error 4 under its own
        // token, and then the newer one's result arrives.
        int stale = recorder.startAsynExecution();
        token = recorder.startAsynExecution();
        assertEquals("error 4 " + stale, await());
        assertTrue(await().startsWith("multiple " + token + " "));
    }
}
