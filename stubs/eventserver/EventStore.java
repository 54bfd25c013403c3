package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/** The event server's state: app settings, quizzes, recorded entries and draws. See EventServer for the rules. */
final class EventStore {

    private static final long HOUR_MILLIS = 60L * 60L * 1000L;

    private final String token;
    private final JsonObject app;
    private final List<String> allowRegions = new ArrayList<>();
    private final List<String> badWords = new ArrayList<>();
    private final Map<String, Quiz> quizzes = new LinkedHashMap<>();
    private final Map<String, List<List<Winner>>> draws = new HashMap<>();

    private EventStore(JsonObject root, long startMillis) {
        token = string(root, "token");
        app = root.getAsJsonObject("app");
        for (JsonElement region : app.getAsJsonArray("allowRegions")) {
            allowRegions.add(region.getAsString().toUpperCase(Locale.ROOT));
        }
        if (root.has("badWords")) {
            for (JsonElement word : root.getAsJsonArray("badWords")) {
                badWords.add(word.getAsString().toLowerCase(Locale.ROOT));
            }
        }
        for (JsonElement element : root.getAsJsonArray("quizzes")) {
            Quiz quiz = new Quiz(element.getAsJsonObject(), startMillis);
            quizzes.put(quiz.id, quiz);
        }
    }

    static EventStore load(String dataFile, long startMillis) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            return new EventStore(JsonParser.parseReader(reader).getAsJsonObject(), startMillis);
        } catch (RuntimeException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    synchronized JsonObject appStatus(String appId, String region) {
        boolean allowed = region != null && allowRegions.contains(region.toUpperCase(Locale.ROOT));
        JsonObject result = new JsonObject();
        result.addProperty("code", allowed ? "200" : "422");
        result.addProperty("_id", appId);
        result.addProperty("name", string(app, "name"));
        result.addProperty("description", string(app, "description"));
        result.add("allowRegions", app.getAsJsonArray("allowRegions").deepCopy());
        JsonArray properties = new JsonArray();
        if (app.has("properties")) {
            for (Map.Entry<String, JsonElement> property : app.getAsJsonObject("properties").entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("key", property.getKey());
                item.addProperty("value", property.getValue().getAsString());
                properties.add(item);
            }
        }
        result.add("properties", properties);
        return result;
    }

    synchronized JsonObject quizList(String appId, String deviceId, String status, long now) {
        String wanted = status == null || status.isEmpty() ? "ALL" : status.toUpperCase(Locale.ROOT);
        if (!wanted.equals("ALL") && !wanted.equals("OPEN") && !wanted.equals("WAIT") && !wanted.equals("FINISH")) {
            throw new EventServer.HttpError(400);
        }
        JsonArray list = new JsonArray();
        for (Quiz quiz : quizzes.values()) {
            if (quiz.startDate > now) {
                continue;
            }
            if (wanted.equals("ALL") || wanted.equals(quiz.progress(now))) {
                list.add(quizJson(quiz, deviceId, now));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("appid", appId);
        result.addProperty("ts", now);
        result.addProperty("result", "SUCCESS");
        result.add("quizList", list);
        return result;
    }

    synchronized JsonObject quizDetail(String quizId, String deviceId, long now) {
        Quiz quiz = quizzes.get(quizId);
        if (quiz == null || quiz.startDate > now) {
            throw new EventServer.HttpError(404);
        }
        JsonObject result = new JsonObject();
        result.add("quizDetail", quizJson(quiz, deviceId, now));
        return result;
    }

    synchronized JsonObject quizResult(String quizId, int size, long now) {
        Quiz quiz = finishedQuiz(quizId, now);
        List<List<Winner>> draw = draw(quiz);
        int correct = 0;
        for (Entry entry : quiz.entries) {
            if (quiz.isCorrect(entry.answer)) {
                correct++;
            }
        }
        JsonArray winnerList = new JsonArray();
        for (List<Winner> winners : draw) {
            JsonArray contents = new JsonArray();
            for (Winner winner : winners.subList(0, Math.min(size, winners.size()))) {
                JsonObject item = new JsonObject();
                item.addProperty("phone", maskPhone(winner.phone));
                item.addProperty("nickname", winner.nickname);
                item.addProperty("badnick", isBadNickname(winner.nickname));
                contents.add(item);
            }
            JsonObject page = new JsonObject();
            page.add("contents", contents);
            page.addProperty("page", 0);
            page.addProperty("size", size);
            page.addProperty("totalPages", (winners.size() + size - 1) / size);
            page.addProperty("totalElements", winners.size());
            winnerList.add(page);
        }
        JsonObject result = new JsonObject();
        result.addProperty("quizId", quiz.id);
        result.addProperty("correctAnswer", quiz.correctAnswer);
        result.addProperty("commentary", quiz.commentary);
        result.addProperty("correctDrawCount", correct);
        result.add("winnerList", winnerList);
        return result;
    }

    synchronized JsonObject winner(String quizId, String phone, long now) {
        Quiz quiz = finishedQuiz(quizId, now);
        List<List<Winner>> draw = draw(quiz);
        JsonObject result = new JsonObject();
        result.addProperty("phone", phone);
        for (int rank = 0; rank < draw.size(); rank++) {
            for (Winner winner : draw.get(rank)) {
                if (winner.phone.equals(phone)) {
                    result.addProperty("nickname", winner.nickname);
                    result.addProperty("drawId", winner.entry.id);
                    result.addProperty("quizId", quiz.id);
                    result.addProperty("answer", winner.entry.answer);
                    result.addProperty("_id", "w-" + winner.entry.id);
                    result.addProperty("rank", rank);
                    return result;
                }
            }
        }
        result.add("nickname", JsonNull.INSTANCE);
        result.add("drawId", JsonNull.INSTANCE);
        result.addProperty("quizId", quiz.id);
        result.add("answer", JsonNull.INSTANCE);
        result.add("_id", JsonNull.INSTANCE);
        result.addProperty("rank", -1);
        return result;
    }

    synchronized JsonObject enter(JsonObject body, long now) {
        if (!Objects.equals(token, string(body, "TOKEN"))) {
            throw new EventServer.HttpError(403);
        }
        String quizId = string(body, "quizId");
        Quiz quiz = quizId == null ? null : quizzes.get(quizId);
        if (quiz == null || quiz.startDate > now) {
            throw new EventServer.HttpError(404);
        }
        if (!quiz.progress(now).equals("OPEN")) {
            throw new EventServer.HttpError(409);
        }
        String phone = string(body, "phone");
        String nickname = string(body, "nickname");
        if (phone == null || !phone.matches("[0-9]{11}")) {
            throw new EventServer.HttpError(400);
        }
        if (nickname == null || nickname.trim().codePointCount(0, nickname.trim().length()) < 2) {
            throw new EventServer.HttpError(400);
        }
        String deviceId = string(body, "deviceId");
        quiz.record(phone, nickname, deviceId, string(body, "answer"), now);

        JsonObject result = new JsonObject();
        result.addProperty("deviceDrawCount", quiz.countByDevice(deviceId));
        result.addProperty("deviceId", deviceId);
        result.addProperty("phone", phone);
        result.addProperty("quizDrawCount", quiz.entries.size());
        result.addProperty("phoneDrawCount", quiz.countByPhone(phone));
        return result;
    }

    private Quiz finishedQuiz(String quizId, long now) {
        Quiz quiz = quizzes.get(quizId);
        if (quiz == null || !quiz.progress(now).equals("FINISH")) {
            throw new EventServer.HttpError(404);
        }
        return quiz;
    }

    /** Draws the winners of a finished quiz once, by the rule in EventServer's comment, and keeps the result. */
    private List<List<Winner>> draw(Quiz quiz) {
        List<List<Winner>> cached = draws.get(quiz.id);
        if (cached != null) {
            return cached;
        }
        Map<String, Entry> firstCorrect = new LinkedHashMap<>();
        for (Entry entry : quiz.entries) {
            if (quiz.isCorrect(entry.answer)) {
                firstCorrect.putIfAbsent(entry.phone, entry);
            }
        }
        List<String> phones = new ArrayList<>(firstCorrect.keySet());
        phones.sort(Comparator.comparingInt((String phone) -> (quiz.id + ":" + phone).hashCode())
                .thenComparing(Comparator.naturalOrder()));

        List<List<Winner>> draw = new ArrayList<>();
        int next = 0;
        for (Prize prize : quiz.prizes) {
            List<Winner> winners = new ArrayList<>();
            for (int i = 0; i < prize.limit && next < phones.size(); i++, next++) {
                String phone = phones.get(next);
                winners.add(new Winner(phone, quiz.firstNickname(phone), firstCorrect.get(phone)));
            }
            draw.add(winners);
        }
        draws.put(quiz.id, draw);
        return draw;
    }

    private JsonObject quizJson(Quiz quiz, String deviceId, long now) {
        String progress = quiz.progress(now);
        JsonObject result = new JsonObject();
        result.addProperty("_id", quiz.id);
        result.addProperty("quizType", quiz.quizType);
        result.addProperty("title", quiz.title);
        result.addProperty("desc", quiz.desc);
        result.addProperty("lockCount", quiz.lockCount);
        if (quiz.answers != null) {
            result.add("answers", quiz.answers.deepCopy());
        }
        result.addProperty("startDate", quiz.startDate);
        result.addProperty("endDate", quiz.endDate);
        result.addProperty("resultDate", quiz.resultDate);
        result.addProperty("progress", progress);
        result.addProperty("totalDrawCount", String.valueOf(quiz.entries.size()));
        JsonObject deviceInfo = new JsonObject();
        deviceInfo.addProperty("deviceId", deviceId);
        deviceInfo.addProperty("deviceDrawCount", deviceId == null ? 0 : quiz.countByDevice(deviceId));
        result.add("deviceInfo", deviceInfo);
        JsonArray prizeList = new JsonArray();
        for (Prize prize : quiz.prizes) {
            prizeList.add(prize.json.deepCopy());
        }
        result.add("prizeList", prizeList);
        if (progress.equals("FINISH")) {
            result.addProperty("correctAnswer", quiz.correctAnswer);
            result.addProperty("commentary", quiz.commentary);
        }
        return result;
    }

    private boolean isBadNickname(String nickname) {
        String lower = nickname == null ? "" : nickname.toLowerCase(Locale.ROOT);
        for (String word : badWords) {
            if (!word.isEmpty() && lower.contains(word)) {
                return true;
            }
        }
        return false;
    }

    static String maskPhone(String phone) {
        if (phone.length() < 7) {
            return "****";
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** A member as a string, or null when it is absent or JSON null. */
    static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long offset(long startMillis, JsonObject object, String name) {
        return startMillis + Math.round(object.get(name).getAsDouble() * HOUR_MILLIS);
    }

    private static final class Quiz {
        final String id;
        final String quizType;
        final String title;
        final String desc;
        final int lockCount;
        final JsonArray answers;
        final String correctAnswer;
        final String commentary;
        final long startDate;
        final long endDate;
        final long resultDate;
        final List<Prize> prizes = new ArrayList<>();
        final List<Entry> entries = new ArrayList<>();

        Quiz(JsonObject json, long startMillis) {
            id = string(json, "_id");
            quizType = string(json, "quizType");
            title = string(json, "title");
            desc = string(json, "desc");
            lockCount = json.get("lockCount").getAsInt();
            answers = json.has("answers") ? json.getAsJsonArray("answers") : null;
            correctAnswer = string(json, "correctAnswer");
            commentary = string(json, "commentary");
            startDate = offset(startMillis, json, "startOffsetHours");
            endDate = offset(startMillis, json, "endOffsetHours");
            resultDate = offset(startMillis, json, "resultOffsetHours");
            if (id == null || !(startDate < endDate && endDate <= resultDate)) {
                throw new IllegalArgumentException("quiz " + id + " needs an _id and start < end <= result");
            }
            for (JsonElement element : json.getAsJsonArray("prizes")) {
                prizes.add(new Prize(id, element.getAsJsonObject()));
            }
            prizes.sort(Comparator.comparingInt(prize -> prize.rank));
            List<JsonObject> earlier = new ArrayList<>();
            if (json.has("entries")) {
                for (JsonElement element : json.getAsJsonArray("entries")) {
                    earlier.add(element.getAsJsonObject());
                }
            }
            earlier.sort(Comparator.comparingDouble(entry -> entry.get("offsetHours").getAsDouble()));
            for (JsonObject entry : earlier) {
                record(string(entry, "phone"), string(entry, "nickname"), string(entry, "deviceId"),
                        string(entry, "answer"), offset(startMillis, entry, "offsetHours"));
            }
        }

        String progress(long now) {
            if (now < endDate) {
                return "OPEN";
            }
            return now < resultDate ? "WAIT" : "FINISH";
        }

        boolean isCorrect(String answer) {
            if (answer == null || answer.trim().isEmpty()) {
                return true;
            }
            return correctAnswer != null && answer.trim().equalsIgnoreCase(correctAnswer.trim());
        }

        void record(String phone, String nickname, String deviceId, String answer, long time) {
            String entryId = "d-" + id + "-" + (entries.size() + 1);
            entries.add(new Entry(entryId, phone, nickname, deviceId, answer, time));
        }

        int countByDevice(String deviceId) {
            int count = 0;
            for (Entry entry : entries) {
                if (Objects.equals(entry.deviceId, deviceId)) {
                    count++;
                }
            }
            return count;
        }

        int countByPhone(String phone) {
            int count = 0;
            for (Entry entry : entries) {
                if (entry.phone.equals(phone)) {
                    count++;
                }
            }
            return count;
        }

        String firstNickname(String phone) {
            for (Entry entry : entries) {
                if (entry.phone.equals(phone)) {
                    return entry.nickname;
                }
            }
            return null;
        }
    }

    private static final class Prize {
        final int rank;
        final int limit;
        final JsonObject json;

        Prize(String quizId, JsonObject source) {
            rank = source.get("rank").getAsInt();
            limit = source.get("limit").getAsInt();
            JsonObject goodsSource = source.getAsJsonObject("goods");
            JsonObject goods = new JsonObject();
            goods.addProperty("_id", goodsSource.has("_id")
                    ? string(goodsSource, "_id") : "g-" + quizId + "-" + rank);
            goods.addProperty("goodsType", string(goodsSource, "goodsType"));
            goods.addProperty("goodsId", string(goodsSource, "goodsId"));
            goods.addProperty("goodsName", string(goodsSource, "goodsName"));
            goods.addProperty("desc", string(goodsSource, "desc"));
            goods.add("price", goodsSource.has("price") ? goodsSource.get("price").deepCopy() : JsonNull.INSTANCE);
            goods.add("goodsImg", JsonNull.INSTANCE);
            json = new JsonObject();
            json.addProperty("_id", source.has("_id") ? string(source, "_id") : "p-" + quizId + "-" + rank);
            json.addProperty("prizeType", string(source, "prizeType"));
            json.addProperty("rank", rank);
            json.addProperty("limit", limit);
            json.add("goods", goods);
        }
    }

    private static final class Entry {
        final String id;
        final String phone;
        final String nickname;
        final String deviceId;
        final String answer;
        final long time;

        Entry(String id, String phone, String nickname, String deviceId, String answer, long time) {
            this.id = id;
            this.phone = phone;
            this.nickname = nickname;
            this.deviceId = deviceId;
            this.answer = answer;
            this.time = time;
        }
    }

    private static final class Winner {
        final String phone;
        final String nickname;
        final Entry entry;

        Winner(String phone, String nickname, Entry entry) {
            this.phone = phone;
            this.nickname = nickname;
            this.entry = entry;
        }
    }
}
