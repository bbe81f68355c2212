/*
 * Formats a byte count as a short, human-readable size in B, KB, MB, GB or TB.
 */
package helpers;

import java.util.Locale;

public final class FileSizeFormatter {
    private FileSizeFormatter() {
    }

    /**
     * A byte count for people: 512 gives "512 B", 2048 gives "2 KB", 1572864 gives "1.5 MB".
     */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Divides until the size is below 1024 or the unit is TB: 1572864 gives 1536 KB, which is
        // at least 1024, so one more step gives 1.5 MB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Whole values print with no decimals and others are rounded to one place with a dot, so
        // 1023.96 KB prints "1024.0 KB" because the loop has already stopped.
        String number = size == Math.floor(size) ? String.format(Locale.US, "%d", (long) size) : String.format(Locale.US, "%.1f", size);
        return number + " " + units[unit];
    }
}
