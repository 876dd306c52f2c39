// Stand-in for the maker's servers: a minimal PDF writer (written by hand, no library) for the documents the
// stand-in makes: the signing service's PDF of stored files (a JPEG is placed on its page, other files are named)
// and the proj-employee reports made from the balances (lines of text).
package servers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Pdf {
    /** One page: lines of text, and optionally a JPEG image below them. */
    public static final class Page {
        final List<String> lines = new ArrayList<>();
        byte[] jpeg;
        int width;
        int height;

        public Page line(String text) {
            lines.add(text);
            return this;
        }

        /** Places the JPEG on the page when its size can be read from its frame header; otherwise only names it. */
        public Page jpeg(byte[] data) {
            for (int i = 2; i + 9 < data.length; ) {
                if ((data[i] & 0xff) != 0xff) break;
                int marker = data[i + 1] & 0xff;
                int length = ((data[i + 2] & 0xff) << 8) | (data[i + 3] & 0xff);
                if (marker >= 0xc0 && marker <= 0xc3) {
                    height = ((data[i + 5] & 0xff) << 8) | (data[i + 6] & 0xff);
                    width = ((data[i + 7] & 0xff) << 8) | (data[i + 8] & 0xff);
                    jpeg = data;
                    break;
                }
                i += 2 + length;
            }
            return this;
        }
    }

    private final List<Page> pages = new ArrayList<>();
    private final String title;

    public Pdf(String title) {
        this.title = title;
    }

    public Page page() {
        Page page = new Page();
        pages.add(page);
        return page;
    }

    public byte[] bytes() {
        List<byte[]> objects = new ArrayList<>();
        // 1: catalog, 2: pages, 3: font, 4: info; then per page: page, contents, [image]
        int next = 5;
        StringBuilder kids = new StringBuilder();
        List<byte[]> pageObjects = new ArrayList<>();
        for (Page page : pages) {
            int pageId = next++;
            int contentsId = next++;
            int imageId = page.jpeg != null ? next++ : 0;
            kids.append(pageId).append(" 0 R ");
            StringBuilder content = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL\n");
            for (String line : page.lines) content.append('(').append(escape(line)).append(") Tj T*\n");
            content.append("ET\n");
            if (page.jpeg != null) {
                double scale = Math.min(495.0 / page.width, (760.0 - 14 * page.lines.size()) / page.height);
                content.append(String.format(java.util.Locale.ROOT, "q %.2f 0 0 %.2f 50 40 cm /Im1 Do Q\n", page.width * scale, page.height * scale));
            }
            byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
            pageObjects.add(text("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >>"
                    + (imageId > 0 ? " /XObject << /Im1 " + imageId + " 0 R >>" : "") + " >> /Contents " + contentsId + " 0 R >>"));
            pageObjects.add(stream("<< /Length " + stream.length + " >>", stream));
            if (page.jpeg != null) {
                pageObjects.add(stream("<< /Type /XObject /Subtype /Image /Width " + page.width + " /Height " + page.height
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + page.jpeg.length + " >>", page.jpeg));
            }
        }
        objects.add(text("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(text("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>"));
        objects.add(text("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        objects.add(text("<< /Title (" + escape(title) + ") /Producer (stand-in) >>"));
        objects.addAll(pageObjects);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n");
            out.writeBytes(objects.get(i));
            write(out, "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (long offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R /Info 4 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] stream(String dictionary, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, dictionary + "\nstream\n");
        out.writeBytes(data);
        write(out, "\nendstream");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') escaped.append('\\');
            escaped.append(c < 256 ? c : '?');
        }
        return escaped.toString();
    }
}
