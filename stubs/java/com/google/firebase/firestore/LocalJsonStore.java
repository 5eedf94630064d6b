// Stand-in for the Firestore client that keeps its data in a local JSON file (see stubs/README.md).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File access, bean mapping and the worker thread shared by the store classes. The file is
 * {@code { "collection": { "docId": { "field": value, ... }, ... }, ... }}; whole numbers are read
 * as Long, other numbers as Double, objects as maps and arrays as lists.
 */
final class LocalJsonStore {

    static final String DATA_PROPERTY = "firestore.data";

    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** One daemon worker, so file reads and writes never overlap. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "local-firestore");
        t.setDaemon(true);
        return t;
    });

    private LocalJsonStore() {
    }

    /** Runs work on the worker; the task fails with whatever the work throws. */
    static <T> Task<T> run(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        WORKER.execute(() -> {
            T result;
            try {
                result = work.call();
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            source.setResult(result);
        });
        return source.getTask();
    }

    private static File dataFile() throws IOException {
        String path = System.getProperty(DATA_PROPERTY);
        if (path == null || path.trim().isEmpty()) {
            throw new IOException("System property " + DATA_PROPERTY + " is not set");
        }
        return new File(path);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> read() throws IOException {
        File file = dataFile();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Map<String, Object> root = GSON.fromJson(reader, Map.class);
            if (root == null) {
                throw new IOException(file + " is empty");
            }
            return root;
        } catch (JsonParseException e) {
            throw new IOException("Cannot parse " + file, e);
        }
    }

    /** Writes through a temporary file renamed over the original. */
    static void write(Map<String, Object> root) throws IOException {
        File file = dataFile();
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
            writer.write('\n');
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Cannot replace " + file);
        }
    }

    /** The documents of a collection; an absent collection is empty. */
    static Map<String, Object> collection(Map<String, Object> root, String collectionId) {
        Map<String, Object> docs = asMap(root.get(collectionId));
        return docs != null ? docs : Collections.<String, Object>emptyMap();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    static String newDocumentId() {
        StringBuilder id = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    /** A map as it is; a bean's public getX()/isX() getters become field x, skipping @Exclude. */
    static Map<String, Object> toFields(Object data) {
        if (data instanceof Map) {
            return asMap(data);
        }
        Map<String, Object> fields = new TreeMap<>();
        for (Method method : data.getClass().getMethods()) {
            String name = method.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || method.getParameterCount() != 0
                    || method.getDeclaringClass() == Object.class
                    || method.isAnnotationPresent(Exclude.class)) {
                continue;
            }
            try {
                fields.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1),
                        method.invoke(data));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot read " + name + " of " + data, e);
            }
        }
        return fields;
    }

    /** Ascending order of field values of one kind (strings or numbers). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
