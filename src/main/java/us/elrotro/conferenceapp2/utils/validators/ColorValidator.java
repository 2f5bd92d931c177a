package us.elrotro.conferenceapp2.utils.validators;

import java.util.regex.Pattern;

/** Accepts the colour strings Color.parseColor reads as hex: "#RRGGBB" and "#AARRGGBB". */
public class ColorValidator {

    private static final Pattern PATTERN = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$");

    public static boolean validate(String color) {
        return PATTERN.matcher(color).matches();
    }
}
