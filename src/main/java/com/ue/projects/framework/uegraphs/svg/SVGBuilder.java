/*
 * Turns SVG markup into a recorded Picture in one pass of an XML pull parser: the root svg element
 * opens the recording canvas at its size, and each later shape element becomes an android Path
 * painted with the fill and stroke in force. A stack of Style objects mirrors element nesting, so
 * a child starts from its parent's colours and drops them again at its end tag. Path data goes
 * through PathParser, which walks the d string with a cursor, and attribute numbers go through
 * number and numbers. Any exception leaves build with the drawing recorded up to that element.
 */
package com.ue.projects.framework.uegraphs.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads SVG text into an SVG (Picture). Supported: the root size (width/height or viewBox),
 * g (fill/stroke inherited), path (M L H V C S Q T A Z, absolute and relative; arcs drawn as
 * lines), polygon, polyline, rect, circle and ellipse; colours in fill/stroke attributes or
 * style="fill:..;stroke:..", as #RGB, #RRGGBB or #AARRGGBB. Transforms are not applied.
 */
public class SVGBuilder {

    /**
     * Set by readFromString and read by build, which parses it afresh on each call.
     */
    private String svgText;

    public SVGBuilder readFromString(String svg) {
        this.svgText = svg;
        return this;
    }

    /** Parses the text given; malformed content ends the drawing where it breaks. */
    public SVG build() {
        Picture picture = new Picture();
        // With no text an empty 1×1 recording is still begun and ended, so callers always receive
        // a finished Picture.
        if (svgText == null) {
            picture.beginRecording(1, 1);
            picture.endRecording();
            return new SVG(picture);
        }
        Canvas canvas = null;
        Deque<Style> styles = new ArrayDeque<>();
        // Root style with the defaults of Style. It is never popped, so peek always has a parent
        // to inherit from.
        styles.push(new Style());
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(svgText));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // Every start tag pushes a style, drawn or not. XmlPullParser reports an end
                    // tag even for a self-closing element, so each push meets a pop below, and the
                    // attributes of g reach its children.
                    Style style = styles.peek().inherit(parser);
                    styles.push(style);
                    // Only the first svg element starts the recording. Elements before it are
                    // skipped because there is no canvas yet, and a nested svg goes to shape,
                    // which draws nothing for it.
                    if ("svg".equals(tag) && canvas == null) {
                        canvas = begin(picture, parser);
                    } else if (canvas != null) {
                        Path path = shape(tag, parser);
                        if (path != null) {
                            style.draw(canvas, path);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (styles.size() > 1) {
                        styles.pop();
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // keep what was drawn so far
        }
        // Without an svg root no recording was begun, so an empty 1×1 one is opened for
        // endRecording to close.
        if (canvas == null) {
            picture.beginRecording(1, 1);
        }
        picture.endRecording();
        return new SVG(picture);
    }

    private static Canvas begin(Picture picture, XmlPullParser parser) {
        float width = number(parser.getAttributeValue(null, "width"), 0);
        float height = number(parser.getAttributeValue(null, "height"), 0);
        String viewBox = parser.getAttributeValue(null, "viewBox");
        float[] box = viewBox != null ? numbers(viewBox) : new float[0];
        // A missing or non-positive width or height falls back to the viewBox size; viewBox="0 0
        // 100 50" alone gives a 100×50 picture.
        if ((width <= 0 || height <= 0) && box.length == 4) {
            width = box[2];
            height = box[3];
        }
        Canvas canvas = picture.beginRecording(Math.max(1, Math.round(width)), Math.max(1, Math.round(height)));
        if (box.length == 4 && box[2] > 0 && box[3] > 0) {
            // Maps viewBox units onto the picture. Width 200 and height 100 with viewBox "10 0 100
            // 50" scale by 2, then shift by -10 in viewBox units, so x=10 lands at 0.
            canvas.scale(width / box[2], height / box[3]);
            canvas.translate(-box[0], -box[1]);
        }
        return canvas;
    }

    private static Path shape(String tag, XmlPullParser p) {
        switch (tag) {
            case "path":
                return PathParser.parse(p.getAttributeValue(null, "d"));
            case "polygon":
            case "polyline": {
                // Reads x,y pairs. A trailing odd number is ignored and fewer than two numbers
                // draw nothing; polygon closes back to the first point, polyline stays open.
                float[] pts = numbers(p.getAttributeValue(null, "points"));
                if (pts.length < 2) return null;
                Path path = new Path();
                path.moveTo(pts[0], pts[1]);
                for (int i = 2; i + 1 < pts.length; i += 2) {
                    path.lineTo(pts[i], pts[i + 1]);
                }
                if ("polygon".equals(tag)) path.close();
                return path;
            }
            case "rect": {
                // Missing attributes read as 0, so a rect without width or height gives an empty
                // path.
                float x = number(p.getAttributeValue(null, "x"), 0);
                float y = number(p.getAttributeValue(null, "y"), 0);
                Path path = new Path();
                path.addRect(x, y, x + number(p.getAttributeValue(null, "width"), 0),
                        y + number(p.getAttributeValue(null, "height"), 0), Path.Direction.CW);
                return path;
            }
            case "circle": {
                Path path = new Path();
                path.addCircle(number(p.getAttributeValue(null, "cx"), 0), number(p.getAttributeValue(null, "cy"), 0),
                        number(p.getAttributeValue(null, "r"), 0), Path.Direction.CW);
                return path;
            }
            case "ellipse": {
                float cx = number(p.getAttributeValue(null, "cx"), 0);
                float cy = number(p.getAttributeValue(null, "cy"), 0);
                float rx = number(p.getAttributeValue(null, "rx"), 0);
                float ry = number(p.getAttributeValue(null, "ry"), 0);
                Path path = new Path();
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                return path;
            }
            default:
                return null;
        }
    }

    /**
     * Trailing letters and percent signs are cut before parsing, so "12px" and "50%" read as 12
     * and 50. Null or unparsable text gives fallback.
     */
    static float number(String text, float fallback) {
        if (text == null) return fallback;
        String t = text.trim().replaceAll("[a-zA-Z%]+$", "");
        try {
            return Float.parseFloat(t);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Pulls every number out of the text whatever separates them: "10,20 30-5" gives 10, 20, 30,
     * -5, and an exponent as in 1e3 is kept.
     */
    static float[] numbers(String text) {
        if (text == null) return new float[0];
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?").matcher(text);
        java.util.ArrayList<Float> list = new java.util.ArrayList<>();
        while (m.find()) {
            list.add(Float.parseFloat(m.group()));
        }
        float[] out = new float[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }

    /** Fill and stroke of an element, inherited from its parents. */
    private static final class Style {
        /**
         * Defaults of an element with no colours set: black fill and no stroke, where null means
         * not painted.
         */
        Integer fill = Color.BLACK;
        Integer stroke = null;
        float strokeWidth = 1f;

        /**
         * Copies the parent's values, then applies the element's attributes and after them its
         * style declarations, so style wins: fill="red" with style="fill:#00f" paints blue.
         */
        Style inherit(XmlPullParser p) {
            Style s = new Style();
            s.fill = fill;
            s.stroke = stroke;
            s.strokeWidth = strokeWidth;
            s.apply("fill", p.getAttributeValue(null, "fill"));
            s.apply("stroke", p.getAttributeValue(null, "stroke"));
            s.apply("stroke-width", p.getAttributeValue(null, "stroke-width"));
            String css = p.getAttributeValue(null, "style");
            if (css != null) {
                // Declarations split on ';' and each name from its value at the first ':'. A
                // declaration with no colon, or one with nothing before it, is skipped.
                for (String decl : css.split(";")) {
                    int colon = decl.indexOf(':');
                    if (colon > 0) {
                        s.apply(decl.substring(0, colon).trim(), decl.substring(colon + 1).trim());
                    }
                }
            }
            return s;
        }

        void apply(String name, String value) {
            if (value == null) return;
            // Any other property, such as opacity, is ignored.
            switch (name) {
                case "fill":
                    fill = color(value, fill);
                    break;
                case "stroke":
                    stroke = color(value, stroke);
                    break;
                case "stroke-width":
                    strokeWidth = number(value, strokeWidth);
                    break;
                default:
                    break;
            }
        }

        /**
         * "none" gives null, so that part is not painted. #RGB is widened by doubling each digit
         * (#f0a to #ff00aa); other text goes to Color.parseColor, and text it rejects keeps the
         * current colour.
         */
        static Integer color(String value, Integer current) {
            String v = value.trim();
            if (v.equals("none")) return null;
            if (v.startsWith("#") && v.length() == 4) {
                v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
            }
            try {
                return Color.parseColor(v);
            } catch (IllegalArgumentException e) {
                return current;
            }
        }

        /**
         * The fill is painted before the stroke so the outline lies on top. A stroke needs a
         * colour and a positive width.
         */
        void draw(Canvas canvas, Path path) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (fill != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill);
                canvas.drawPath(path, paint);
            }
            if (stroke != null && strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(stroke);
                canvas.drawPath(path, paint);
            }
        }
    }

    /** SVG path data ("d") to an android Path. */
    private static final class PathParser {
        private final String d;
        private int pos = 0;

        private PathParser(String d) {
            this.d = d;
        }

        static Path parse(String d) {
            // An element with no d attribute gives no path, so nothing is drawn for it.
            return d == null ? null : new PathParser(d).run();
        }

        private Path run() {
            Path path = new Path();
            float x = 0, y = 0, startX = 0, startY = 0, lastCx = 0, lastCy = 0;
            // cmd starts as 'M', so numbers before any letter are read as a move. prev holds the
            // last segment's command, which S and T check before reflecting.
            char cmd = 'M', prev = ' ';
            while (true) {
                skipSeparators();
                if (pos >= d.length()) break;
                char c = d.charAt(pos);
                if (Character.isLetter(c)) {
                    cmd = c;
                    pos++;
                } else if (cmd == 'M') {
                    // A number where a letter could stand repeats the last command, and after a
                    // move the repeats are lines: "M0 0 10 10" moves to 0,0 then draws a line to
                    // 10,10.
                    cmd = 'L';
                } else if (cmd == 'm') {
                    cmd = 'l';
                }
                boolean rel = Character.isLowerCase(cmd);
                // In a relative command every coordinate of the segment, control points included,
                // is offset by the current point.
                float ox = rel ? x : 0, oy = rel ? y : 0;
                switch (Character.toUpperCase(cmd)) {
                    case 'M':
                        x = ox + next(); y = oy + next();
                        path.moveTo(x, y);
                        // Start of the subpath; Z moves the current point back here.
                        startX = x; startY = y;
                        break;
                    case 'L':
                        x = ox + next(); y = oy + next();
                        path.lineTo(x, y);
                        break;
                    case 'H':
                        x = ox + next();
                        path.lineTo(x, y);
                        break;
                    case 'V':
                        y = oy + next();
                        path.lineTo(x, y);
                        break;
                    case 'C': {
                        float x1 = ox + next(), y1 = oy + next(), x2 = ox + next(), y2 = oy + next();
                        x = ox + next(); y = oy + next();
                        path.cubicTo(x1, y1, x2, y2, x, y);
                        // The second control point is kept for a following S to reflect.
                        lastCx = x2; lastCy = y2;
                        break;
                    }
                    case 'S': {
                        // S reflects the previous second control point about the current point
                        // only after C or S; otherwise the first control point is the current
                        // point. At 10,10 after a control point at 5,10 the reflection is 15,10.
                        boolean smooth = "CcSs".indexOf(prev) >= 0;
                        float x1 = smooth ? 2 * x - lastCx : x, y1 = smooth ? 2 * y - lastCy : y;
                        float x2 = ox + next(), y2 = oy + next();
                        x = ox + next(); y = oy + next();
                        path.cubicTo(x1, y1, x2, y2, x, y);
                        lastCx = x2; lastCy = y2;
                        break;
                    }
                    case 'Q': {
                        float x1 = ox + next(), y1 = oy + next();
                        x = ox + next(); y = oy + next();
                        path.quadTo(x1, y1, x, y);
                        lastCx = x1; lastCy = y1;
                        break;
                    }
                    case 'T': {
                        // T reflects the previous quadratic control point only after Q or T.
                        // lastCx and lastCy keep the control point actually used, so a chain of T
                        // keeps reflecting.
                        boolean smooth = "QqTt".indexOf(prev) >= 0;
                        float x1 = smooth ? 2 * x - lastCx : x, y1 = smooth ? 2 * y - lastCy : y;
                        x = ox + next(); y = oy + next();
                        path.quadTo(x1, y1, x, y);
                        lastCx = x1; lastCy = y1;
                        break;
                    }
                    case 'A':
                        // The arc's radii, rotation and both flags are read and dropped; only the
                        // end point is used.
                        next(); next(); next(); next(); next();
                        x = ox + next(); y = oy + next();
                        path.lineTo(x, y);
                        break;
                    case 'Z':
                        // Z takes no numbers, so a number right after it (c not a letter) has no
                        // command to repeat and ends the path there.
                        if (!Character.isLetter(c)) return path;
                        path.close();
                        x = startX; y = startY;
                        break;
                    // An unknown command letter ends the path with what was built so far.
                    default:
                        return path;
                }
                prev = cmd;
            }
            return path;
        }

        private void skipSeparators() {
            while (pos < d.length() && (Character.isWhitespace(d.charAt(pos)) || d.charAt(pos) == ',')) pos++;
        }

        /**
         * Reads one number at the cursor: an optional sign, digits with at most one dot, and an
         * optional exponent. A second dot or a sign starts the next number, so "0.5.5" reads 0.5
         * then .5, and "10-5" reads 10 then -5.
         */
        private float next() {
            skipSeparators();
            int start = pos;
            if (pos < d.length() && (d.charAt(pos) == '-' || d.charAt(pos) == '+')) pos++;
            boolean dot = false;
            while (pos < d.length()) {
                char c = d.charAt(pos);
                if (Character.isDigit(c)) {
                    pos++;
                } else if (c == '.' && !dot) {
                    dot = true;
                    pos++;
                } else if ((c == 'e' || c == 'E') && pos + 1 < d.length()) {
                    pos++;
                    if (d.charAt(pos) == '-' || d.charAt(pos) == '+') pos++;
                } else {
                    break;
                }
            }
            // With no number where one is needed this throws. That exception, or a
            // NumberFormatException from parseFloat (as for a lone "-"), leaves PathParser and is
            // caught in build.
            if (start == pos) {
                throw new IllegalStateException("number expected at " + pos);
            }
            return Float.parseFloat(d.substring(start, pos));
        }
    }
}
