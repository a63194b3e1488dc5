package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for Realm Java (io.realm.Realm), whose native library runs only on Android devices.
 * Each configuration is one JSON file under the app's getFilesDir(): per model class its field
 * list (the schema) and its rows, written by Gson. Objects from where(..).findFirst() and
 * createObject are managed: the setters called on them inside a transaction are written to the
 * file at commit, and a transaction that throws is rolled back to the file's content.
 */
public class Realm implements Closeable {

    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new HashMap<>();

    private final Store store;
    private boolean inTransaction;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * Also forgets the objects read so far, so every store is read again from its file.
     */
    public static synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        stores.clear();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    /**
     * Realm gives each thread one cached, reference-counted instance, but this stub makes a new
     * Realm on every call; all instances on one file share its Store, so they all hand out the
     * very same Java objects.
     */
    public static synchronized Realm getDefaultInstance() {
        if (context == null) throw new IllegalStateException("Call Realm.init(Context) before creating a Realm instance");
        RealmConfiguration configuration = defaultConfiguration != null
                ? defaultConfiguration : new RealmConfiguration.Builder().build();
        File file = new File(context.getFilesDir(), configuration.getRealmFileName());
        Store store = stores.get(file.getAbsolutePath());
        if (store == null) {
            store = new Store(file, configuration.shouldDeleteRealmIfMigrationNeeded());
            stores.put(file.getAbsolutePath(), store);
        }
        return new Realm(store);
    }

    /**
     * Runs transaction on the calling thread and commits it; if it throws, nothing it changed is
     * kept and the exception goes on to the caller.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            rollback();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object;
        try {
            object = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a public no-argument constructor", e);
        }
        store.add(object);
        return object;
    }

    /**
     * Waits while another thread holds a transaction on the same file.
     */
    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        store.lock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            store.save();
        } finally {
            inTransaction = false;
            store.lock.unlock();
        }
    }

    /**
     * A rollback rereads the file and detaches every object read before it (its store becomes
     * null), so references kept across it stay unmanaged and keep their changed values, unlike
     * Realm's managed objects, which show the restored data again.
     */
    private void rollback() {
        try {
            store.load();
        } finally {
            inTransaction = false;
            store.lock.unlock();
        }
    }

    /**
     * An open transaction is rolled back.
     */
    @Override
    public void close() {
        if (closed) return;
        if (inTransaction) rollback();
        closed = true;
    }

    /**
     * Realm also refuses an instance used from a thread other than the one that opened it; this
     * stub checks only whether it was closed, never the thread.
     */
    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed");
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * The objects of one file, shared by every Realm instance opened on it.
     */
    static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        private final File file;
        private final boolean deleteIfMigrationNeeded;
        private final Gson gson = new Gson();
        /** The file's content for the classes not asked for yet: class name -> {schema, rows}. */
        private JsonObject unread;
        private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();

        Store(File file, boolean deleteIfMigrationNeeded) {
            this.file = file;
            this.deleteIfMigrationNeeded = deleteIfMigrationNeeded;
            load();
        }

        synchronized void load() {
            for (List<RealmObject> list : objects.values()) {
                for (RealmObject object : list) object.store = null;
            }
            objects.clear();
            unread = new JsonObject();
            if (!file.exists()) return;
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                unread = new JsonParser().parse(reader).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                if (!deleteIfMigrationNeeded) throw new IllegalStateException("Cannot read " + file, e);
                file.delete();
            }
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> List<E> list(Class<E> clazz) {
            List<RealmObject> list = objects.get(clazz);
            if (list == null) {
                list = new ArrayList<>();
                JsonElement stored = unread.remove(clazz.getName());
                if (stored != null) {
                    JsonObject table = stored.getAsJsonObject();
                    // A changed field list drops only this class's stored rows, and only when
                    // deleteIfMigrationNeeded is set; Realm with deleteRealmIfMigrationNeeded
                    // deletes the whole file instead.
                    if (!schema(clazz).equals(table.get("schema").getAsString())) {
                        if (!deleteIfMigrationNeeded) {
                            throw new IllegalStateException("Migration is required for " + clazz.getName());
                        }
                    } else {
                        try {
                            for (JsonElement row : table.getAsJsonArray("rows")) {
                                E object = gson.fromJson(row, clazz);
                                object.store = this;
                                list.add(object);
                            }
                        } catch (JsonParseException e) {
                            if (!deleteIfMigrationNeeded) throw new IllegalStateException("Migration is required for " + clazz.getName(), e);
                            list.clear();
                        }
                    }
                }
                objects.put(clazz, list);
            }
            return (List<E>) list;
        }

        synchronized void add(RealmObject object) {
            list(object.getClass());
            objects.get(object.getClass()).add(object);
            object.store = this;
        }

        synchronized void remove(RealmObject object) {
            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
            }
            List<RealmObject> list = objects.get(object.getClass());
            if (list != null) list.remove(object);
            object.store = null;
        }

        /**
         * Writes a new file and renames it over the old one, so a crash leaves either.
         */
        synchronized void save() {
            // Models here are plain objects, so a setter called outside a transaction is not
            // refused as Realm refuses it, and its value still reaches the file at the next commit
            // of any transaction on this store.
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : unread.entrySet()) {
                out.add(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
                JsonArray rows = new JsonArray();
                for (RealmObject object : entry.getValue()) rows.add(gson.toJsonTree(object));
                JsonObject table = new JsonObject();
                table.addProperty("schema", schema(entry.getKey()));
                table.add("rows", rows);
                out.add(entry.getKey().getName(), table);
            }
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            File temp = new File(file.getPath() + ".tmp");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8")) {
                gson.toJson(out, writer);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
            if (!temp.renameTo(file)) throw new IllegalStateException("Cannot write " + file);
        }

        /**
         * The persisted fields of clazz and its superclasses, as sorted "name:type" pairs.
         */
        private static String schema(Class<?> clazz) {
            TreeSet<String> fields = new TreeSet<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) continue;
                    fields.add(field.getName() + ":" + field.getType().getName());
                }
            }
            return fields.toString();
        }
    }
}
