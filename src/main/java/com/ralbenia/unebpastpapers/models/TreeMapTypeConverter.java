package com.ralbenia.unebpastpapers.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.TreeMap;

public class TreeMapTypeConverter {
    /**
     * Gson is thread-safe, so one shared instance serves calls from any thread.
     */
    private static final Gson gson = new Gson();

    // Parse JSON into a map of exam papers; null or empty input gives an empty map
    public static TreeMap<String, List<ExamPaper>> jsonToExamPapers(String json) {
        if (json == null || json.isEmpty()) {
            return new TreeMap<>();
        }
        // The anonymous TypeToken keeps the full generic type, so Gson builds ExamPaper lists
        // inside a TreeMap.
        Type type = new TypeToken<TreeMap<String, List<ExamPaper>>>() {}.getType();
        return gson.fromJson(json, type);
    }

    // Serialize the exam paper map to JSON; null or empty map gives null
    public static String examPapersToJson(TreeMap<String, List<ExamPaper>> examPapers) {

        if (examPapers == null || examPapers.isEmpty()) {
            return null;
        }
        return gson.toJson(examPapers);
    }
}
