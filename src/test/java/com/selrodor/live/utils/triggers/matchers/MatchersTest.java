/*
 * Checks how each matcher turns CUEData into a map from a trigger symbol to the entry that carries
 * it. data and service build small configurations from JSON text, and id reads the service id
 * behind a symbol. The last test runs all four matchers over the bundled asset and checks their
 * keys against one another and against the demo triggers.
 */
package com.selrodor.live.utils.triggers.matchers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.upn.CUEUpnContainer;
import com.selrodor.live.utils.helpers.adapters.FlashTypeAdapter;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MatchersTest {

    private static CUEData data(String services) {
        // Plain Gson with no Flash adapter, which is enough because these snippets have no
        // sequences.
        return new Gson().fromJson("{\"services\":" + services + "}", CUEData.class);
    }

    /**
     * For example, service(1, "2.4.6", "2.4.7") gives
     * {"service":{"id":1,"triggers":[{"symbol":"2.4.6"},{"symbol":"2.4.7"}]}}. With no symbols the
     * triggers array is empty.
     */
    private static String service(int id, String... symbols) {
        StringBuilder triggers = new StringBuilder();
        for (String symbol : symbols) {
            // A comma goes only between entries, since the builder is empty before the first.
            triggers.append(triggers.length() == 0 ? "" : ",")
                    .append("{\"symbol\":\"").append(symbol).append("\"}");
        }
        return "{\"service\":{\"id\":" + id + ",\"triggers\":[" + triggers + "]}}";
    }

    private static int id(Map<String, ? extends CUETriggerable> map, String symbol) {
        // A symbol missing from the map makes get return null, so the call fails the test with a
        // NullPointerException.
        return map.get(symbol).getService().getId();
    }

    @Test
    public void everySymbolOfEveryServiceMapsToItsService() {
        Map<String, LightShow> map = new LightShowMatcher().match(
                data("{\"lightShows\":[" + service(1, "2.4.6", "2.4.7") + "," + service(2, "2.4.8") + "]}"));

        // Three distinct symbols over two services give three keys.
        assertEquals(3, map.size());
        assertEquals(1, id(map, "2.4.6"));
        assertEquals(1, id(map, "2.4.7"));
        assertEquals(2, id(map, "2.4.8"));
    }

    @Test
    public void duplicateSymbolKeepsTheFirstServiceInListOrder() {
        CUEData data = data("{\"triviaGames\":[" + service(1, "4.2.2", "4.2.2") + ","
                + service(2, "4.2.2", "4.2.3") + "]}");

        // 4.2.2 appears twice in service 1 and again in service 2, yet it still maps to service 1.
        assertEquals(1, id(new TriviaMatcher().match(data), "4.2.2"));
        assertEquals(2, id(new TriviaMatcher().match(data), "4.2.3"));
    }

    @Test
    public void eachMatcherIndexesOnlyItsOwnKind() {
        CUEData data = data("{\"lightShows\":[" + service(1, "1.1.1") + "],"
                + "\"upns\":[" + service(4, "1.1.1") + ",{\"service\":{\"id\":5}}]}");

        assertEquals(1, id(new LightShowMatcher().match(data), "1.1.1"));
        Map<String, CUEUpnContainer> upns = new UpnMatcher().match(data);
        // The second UPN has no triggers, so it adds no key. The light show's 1.1.1 is not counted
        // either.
        assertEquals(1, upns.size());
        assertEquals(4, id(upns, "1.1.1"));
        // A missing list, or missing services, gives no index at all
        assertNull(new SelfieCamMatcher().match(data));
        assertNull(new TriviaMatcher().match(new Gson().fromJson("{}", CUEData.class)));
    }

    @Test
    public void bundledConfigurationReachesEveryServiceAndDemoTriggerWithoutClashes() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/cue_data.json")),
                StandardCharsets.UTF_8);
        CUEData data = new GsonBuilder().registerTypeAdapter(Flash.class, new FlashTypeAdapter())
                .create().fromJson(json, CUEData.class);

        // Order is UPN, trivia, light show, selfie cam; the indexes 1 to 3 used below depend on
        // it.
        Map<String, ? extends CUETriggerable>[] maps = new Map[]{
                new UpnMatcher().match(data), new TriviaMatcher().match(data),
                new LightShowMatcher().match(data), new SelfieCamMatcher().match(data)};
        Set<String> all = new HashSet<>();
        int total = 0;
        for (Map<String, ? extends CUETriggerable> map : maps) {
            // The bundled file must have entries of every kind.
            assertFalse(map.isEmpty());
            all.addAll(map.keySet());
            total += map.size();
        }
        // No symbol is shared between kinds, so CUEToneLiveData's lookup order never hides one
        assertEquals(total, all.size());
        assertEquals(3, data.getServices().getUpns().size());
        assertTrue(maps[2].containsKey(data.getDemoTriggerLightShow()));
        assertTrue(maps[3].containsKey(data.getDemoTriggerSelfieCam()));
        assertTrue(maps[1].containsKey(data.getDemoTriggerTrivia()));
        // The first light show's sequence parses with FlashTypeAdapter registered.
        assertNotNull(data.getServices().getLightShows().get(0).getSequence());
    }
}
