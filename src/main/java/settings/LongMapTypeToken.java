/*
 * Carries the HashMap<String, Long> generic type that Gson needs in loadMap.
 */
package settings;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class LongMapTypeToken extends TypeToken<HashMap<String, Long>> {

}
