/*
 * Renders the HTML bytes in the decoder buffer into a Graphics2D over several pages. The buffer is
 * parsed once into an InetHtmlDocument and shown in a lazily built JEditorPane. Each draw call
 * prints one clipped slice starting at pageOffset. The shared ClipPainterFactory then reports the
 * top of the first view cut off at the bottom, and that becomes the next offset. getWidth should
 * run before getHeight, because getHeight lays out at cachedWidth. reset rewinds paging and drops
 * the pane but keeps the parsed document.
 */
package com.inet.report.encode.html;

import com.inet.html.InetHtmlDocument;
import com.inet.html.InetHtmlEditorKit;
import com.inet.html.InetHtmlFactory;
import com.inet.html.views.HtmlRootView;
import com.inet.report.PictureProperties;
import com.inet.report.config.structure.model.client.Unit;
import com.inet.report.encode.Decoder2;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.swing.JEditorPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class HTMLDecoder extends Decoder2 {

    /**
     * Top of the current page in unscaled document pixels; it is advanced after every draw.
     */
    private transient int pageOffset = 0;

    private transient JEditorPane editorPane;

    private transient ClipPainterFactory painterFactory;

    private transient boolean finished;

    private transient InetHtmlFactory viewFactory;

    private transient InetHtmlDocument document;

    /**
     * Preferred width stored by getWidth; it stays 0 until getWidth has run.
     */
    private transient float cachedWidth;

    private void parseDocument() {
        document = new InetHtmlDocument();
        try {
            try {
                // The first parse uses ISO-8859-1; a charset directive in the HTML raises
                // ChangedCharSetException, and the document is parsed again in that charset with
                // IgnoreCharsetDirective set so the directive does not trigger a second time.
                document.parse(new InputStreamReader(new ByteArrayInputStream(getBuffer()), StandardCharsets.ISO_8859_1), 0);
            } catch (ChangedCharSetException e) {
                document.getDocumentProperties().put("IgnoreCharsetDirective", Boolean.TRUE);
                String charSet = InetHtmlDocument.getEncoding(e);
                document.parse(new InputStreamReader(new ByteArrayInputStream(getBuffer()), charSet), 0);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void initEditorPane() {
        // A fresh parse discards any existing pane so it is rebuilt around the new document; after
        // reset the old document is kept and only the pane is rebuilt.
        if (document == null) {
            parseDocument();
            editorPane = null;
        }
        if (editorPane != null) {
            return;
        }
        painterFactory = new ClipPainterFactory();
        // The view factory is built with painterFactory, whose painters report to the same object
        // that draw resets and reads; root views are also set to fraction mode.
        viewFactory = new InetHtmlFactory(painterFactory, new InetHtmlFactory.DefaultFontFactory()) {
            @Override
            public View create(Element elem) {
                View view = super.create(elem);
                if (view instanceof HtmlRootView) {
                    ((HtmlRootView)view).setFraction(true);
                }
                return view;
            }
        };
        InetHtmlEditorKit editorKit = new InetHtmlEditorKit() {
            @Override
            public ViewFactory getViewFactory() {
                return viewFactory;
            }
            @Override
            public InetHtmlDocument createDefaultDocument() {
                InetHtmlDocument document = super.createDefaultDocument();
                // A negative asynchronous load priority makes Swing load documents synchronously.
                document.setAsynchronousLoadPriority(-1);
                document.setDocumentProperty(InetHtmlDocument.PROPERTY_MEDIA, "print");
                return document;
            }
        };
        editorPane = new JEditorPane();
        editorPane.setEditorKit(editorKit);
        editorPane.setDocument(document);
        // Transparent and borderless, so printing paints only the HTML content at the graphics
        // origin.
        editorPane.setOpaque(false);
        editorPane.setBorder(new EmptyBorder(0, 0, 0, 0));
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void reset() {
        pageOffset = 0;
        finished = false;
        editorPane = null;
    }

    @Override
    public boolean isMultiPage() {
        return true;
    }

    @Override
    public Point draw(Graphics2D g, PictureProperties blob, int maxWidth, int maxHeight) {
        initEditorPane();
        int width = (int)Unit.PIXEL.convertTwipsToUnit(blob.getWidth());
        View rootView = editorPane.getUI().getRootView(editorPane);
        // Laying out at the blob width with height 1 lets the preferred height follow the line
        // wrapping at that width; the width is then replaced by the preferred width.
        rootView.setSize(width, 1);
        int height = (int)rootView.getPreferredSpan(View.Y_AXIS);
        width = (int)rootView.getPreferredSpan(View.X_AXIS);

        Point2D.Double point2D = getScaling(blob, Unit.PIXEL.getTwips(width), Unit.PIXEL.getTwips(height));
        // Height still left to print, scaled and in twips; for example, height 1000 px, pageOffset
        // 400 and scale 1 give the twips value of 600 px.
        int drawHeight = (int)Math.ceil(Unit.PIXEL.getTwips((height - pageOffset) * point2D.y));

        int usedHeight = getUsedHeight(blob, drawHeight, maxHeight);

        int drawHeightPx = (int)Math.ceil(Unit.PIXEL.convertTwipsToUnit(usedHeight));
        int drawWidth = (int)(Unit.PIXEL.getTwips(width) * point2D.x);
        int usedWidth = getUsedWidth(blob, drawWidth, maxWidth);
        int drawWidthPx = (int)Unit.PIXEL.convertTwipsToUnit(usedWidth);

        Point drawPoint = getDrawPosition(blob, drawWidth, Math.min(usedHeight, drawHeight),
                                          maxWidth, maxHeight);
        int xPosPx = (int)Unit.PIXEL.convertTwipsToUnit(drawPoint.x);
        int yPosPx = (int)Unit.PIXEL.convertTwipsToUnit(drawPoint.y);


        editorPane.setSize(width, height);
        // shift the output up by the part already printed on previous pages
        int translateY = (int)(-pageOffset * point2D.y);
        // The origin is shifted up by the scaled offset, so with pageOffset 400 and scale 1
        // document row 400 lands at yPosPx; the height covers the skipped part plus this page.
        Graphics2D g2 = (Graphics2D)g.create(xPosPx, yPosPx + translateY, drawWidthPx - xPosPx,
                                             (int)(pageOffset * point2D.y + drawHeightPx));
        g2.transform(AffineTransform.getScaleInstance(point2D.x, point2D.y));
        // The clip is in unscaled document coordinates: it starts at pageOffset and is as tall as
        // the page divided by the scale.
        g2.setClip(0, pageOffset, (int)((drawWidthPx - xPosPx) / point2D.x), (int)(drawHeightPx / point2D.y));
        // Must run before print so that getMinClipY reflects only views cut off on this page.
        painterFactory.reset();
        editorPane.print(g2);
        pageOffset = painterFactory.getMinClipY();
        // When no view was cut off, paging ends once the clip bottom reaches the document height;
        // otherwise the next page starts at the clip bottom.
        if (pageOffset == Integer.MAX_VALUE) {
            int maxClipY = (int)g2.getClipBounds().getMaxY();
            if (maxClipY >= (int)rootView.getPreferredSpan(View.Y_AXIS)) {
                finished = true;
            } else {
                pageOffset = maxClipY;
            }
        }
        return new Point(usedWidth, usedHeight);
    }

    @Override
    public int getHeight() {
        initEditorPane();
        View rootView = editorPane.getUI().getRootView(editorPane);
        // Uses the width cached by getWidth; before that call the layout runs at width 0.
        rootView.setSize(cachedWidth, 1);
        return Unit.PIXEL.getTwips(rootView.getPreferredSpan(View.Y_AXIS));
    }

    @Override
    public int getWidth() {
        initEditorPane();
        View rootView = editorPane.getUI().getRootView(editorPane);
        // Lays out at 1×1 before reading the preferred width, and caches that width for getHeight.
        rootView.setSize(1, 1);
        cachedWidth = rootView.getPreferredSpan(View.X_AXIS);
        return Unit.PIXEL.getTwips(cachedWidth);
    }
}
