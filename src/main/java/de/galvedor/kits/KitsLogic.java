/*
 * Stateless static helpers for the kits add-on: kit name normalization and validation, the
 * uuid:kit cooldown key, remaining-cooldown arithmetic, wildcard matching for the sign-only list,
 * colour-code conversion in both directions, duration formatting and splitting of Essentials item
 * lines. normalize, matchesAny, color, toAmp and splitEssentialsItem treat null as empty, no match
 * or no result instead of failing.
 */
package de.galvedor.kits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Reine Kit-Regeln ohne Bukkit-Abhaengigkeit.
 */
public final class KitsLogic {

    private KitsLogic() {
    }

    /** Kit-Namen: getrimmt und klein geschrieben; null wird leer. */
    public static String normalize(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    /** Erlaubt sind a-z, 0-9, _ und -, 1 bis 32 Zeichen. */
    public static boolean validName(String name) {
        // Meant to run after normalize, so uppercase input passes once lowercased; spaces, dots
        // and other symbols make a name invalid.
        return name != null && name.matches("[a-z0-9_-]{1,32}");
    }

    /** Zusammengesetzter Schluessel fuer die "cooldowns"-Tabelle (UUID + Name). */
    public static String key(String uuid, String kit) {
        return uuid + ":" + kit;
    }

    /**
     * Rest-Cooldown in Sekunden; 0, wenn noch nie bezogen.
     *
     * @param cooldownSeconds negativ heisst "einmal nutzbar" und liefert nach dem ersten
     *                        Bezug Long.MAX_VALUE.
     */
    public static long remaining(long last, long now, long cooldownSeconds) {
        // A last value of 0 or less, as getOrDefault and longOf give for unknown keys, means never
        // claimed; this is checked before the once case, so a once-kit can be claimed the first
        // time.
        if (last <= 0L) {
            return 0L;
        }

        if (cooldownSeconds < 0L) {
            return Long.MAX_VALUE;
        }

        // Example: last 10000, cooldown 60, now 40000 gives leftMs 30000 and a result of 30. The
        // +999 rounds up, so 1 ms left still shows as 1 s rather than 0.
        long leftMs = (last + cooldownSeconds * 1000L) - now;

        return leftMs <= 0L ? 0L : (leftMs + 999L) / 1000L;
    }

    /** Prueft value gegen Muster, in denen * fuer beliebige Zeichen steht. */
    public static boolean matchesAny(List<String> patterns, String value) {
        if (patterns == null || value == null) {
            return false;
        }

        for (String pattern : patterns) {
            String normal = normalize(pattern);

            if (normal.isEmpty()) {
                continue;
            }

            // The -1 limit keeps trailing empty parts, so vip* yields "vip" and "" and the regex
            // ends in .*; each literal part is quoted so characters such as a dot stay literal.
            String[] parts = normal.split("\\*", -1);
            List<String> quoted = new ArrayList<>();

            for (String part : parts) {
                quoted.add(Pattern.quote(part));
            }

            // matches() must cover the whole value, so a pattern without * is an exact match.
            if (value.matches(String.join(".*", quoted))) {
                return true;
            }
        }

        return false;
    }

    /** Wandelt &-Farbcodes und &#rrggbb in Section-Farbcodes um. */
    public static String color(String input) {
        if (input == null) {
            return "";
        }

        StringBuilder output = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            char current = input.charAt(i);

            // &#rrggbb becomes §x followed by each hex digit behind its own §, e.g. &#ff0000 turns
            // into §x§f§f§0§0§0§0; the i + 7 bound ensures all six digits exist.
            if (current == '&' && i + 7 < input.length() && input.charAt(i + 1) == '#'
                    && input.substring(i + 2, i + 8).matches("[0-9a-fA-F]{6}")) {
                output.append('§').append('x');

                for (char hex : input.substring(i + 2, i + 8).toLowerCase(Locale.ROOT).toCharArray()) {
                    output.append('§').append(hex);
                }

                // Skips the # and the six digits; the loop's i++ then moves past the last one.
                i += 7;
                continue;
            }

            // Only known code letters are converted, and any other & stays as written.
            if (current == '&' && i + 1 < input.length()
                    && "0123456789abcdefklmnorxABCDEFKLMNORX".indexOf(input.charAt(i + 1)) >= 0) {
                output.append('§').append(Character.toLowerCase(input.charAt(i + 1)));
                i++;
                continue;
            }

            output.append(current);
        }

        return output.toString();
    }

    /** Wandelt Section-Farbcodes zurueck in die &-Syntax. */
    public static String toAmp(String text) {
        if (text == null) {
            return "";
        }

        // Reverses color(): the §x run collapses back to &#rrggbb before every remaining § becomes
        // &.
        return text
                .replaceAll("(?i)§x§([0-9a-f])§([0-9a-f])§([0-9a-f])§([0-9a-f])§([0-9a-f])§([0-9a-f])",
                "&#$1$2$3$4$5$6").replace('§', '&');
    }

    public static String human(long seconds) {
        if (seconds <= 0L) {
            return "0s";
        }

        // Example: 3725 s gives 1h 2m 5s, and 3600 gives 1h, because zero parts are left out and
        // trim drops the trailing space.
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long rest = seconds % 60L;
        StringBuilder out = new StringBuilder();

        if (hours > 0L) {
            out.append(hours).append("h ");
        }

        if (minutes > 0L) {
            out.append(minutes).append("m ");
        }

        if (rest > 0L || out.length() == 0) {
            out.append(rest).append("s");
        }

        return out.toString().trim();
    }

    /**
     * Zerlegt einen Item-Eintrag aus Essentials. Format: "MATERIAL [anzahl] [schluessel:wert]...".
     * Gibt ["MATERIAL","anzahl",...] zurueck (Anzahl ohne Angabe "1"), null bei leerer Eingabe.
     */
    public static String[] splitEssentialsItem(String raw) {
        // String.split("\\s+") liefert bei fuehrendem Leerzeichen ein leeres Erstfeld,
        // darum vorher trim().
        String[] args = raw == null ? new String[0] : raw.trim().split("\\s+");

        if (args.length == 0 || args[0].isEmpty()) {
            return null;
        }

        // One slot more than the tokens, as the default amount is added when none is given; dest
        // counts the filled slots, and copyOf trims to that count.
        String[] props = new String[args.length + 1];
        props[0] = args[0];
        props[1] = "1";
        int dest = 2;
        int i = 1;

        // A second token counts as the amount only if it is all digits, e.g. DIAMOND_SWORD 1
        // unbreaking:3 gives DIAMOND_SWORD, 1, unbreaking:3.
        if (args.length > 1 && args[1].matches("\\d+")) {
            props[1] = args[1];
            i = 2;
        }

        for (; i < args.length; i++) {
            props[dest++] = args[i];
        }

        return Arrays.copyOf(props, dest);
    }
}
