/*
 * Records one Graphics2D call as a command type, a positional parameter list and an id, and either
 * replays it on a Graphics2D through execute or encodes it to a DataOutput through writeTo. During
 * a replay, commands share two caller-supplied maps: GET_TRANSFORM and GET_CLIP store the current
 * transform or clip under a key, and a later SET_TRANSFORM or SET_CLIP_WITH_SHAPE reads it back,
 * so each store must be replayed before its matching read. When the target graphics carries the
 * RenderingHintLowerImage hint with value 1, image draws first shrink the image by repeated
 * halving, through downscaleForTransform or downscaleToSize. writeTo writes the command type's
 * ordinal followed by a payload specific to that type, built from small helpers for ints, colors,
 * shapes, transforms, fonts, rendering hints and PNG-encoded images.
 */
package com.inet.graphics.buffered;

import com.inet.cache.image.RenderingHintLowerImage;
import com.inet.cache.image.SerializableImage;
import com.inet.graphics.encode.PNGEncoder;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.AttributedCharacterIterator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sun.java2d.SunGraphics2D;

/**
 * Both the operation and the parameters can be replaced after construction through setOperation
 * and setParameter, so a command may be adjusted before it is replayed or written.
 */
public class GraphicsCommand {

    /**
     * The ordinal of a command type is written to the stream, so the order of the constants must not change.
     */
    public enum CommandType {
        ADD_RENDERING_HINTS,
        CLIP,
        DRAW,
        DRAW_GLYPH_VECTOR,
        DRAW_IMAGE_WITH_XFORM,
        DRAW_IMAGE_WITH_BUFF_IMG,
        DRAW_RENDERABLE_IMAGE,
        DRAW_RENDERED_IMAGE,
        DRAW_STRING_WITH_INT,
        DRAW_STRING_WITH_FLOAT,
        DRAW_STRING_WITH_ACI_AND_INT,
        DRAW_STRING_WITH_ACI_AND_FLOAT,
        FILL,
        GET_BACKGROUND,
        GET_COMPOSITE,
        GET_DEVICE_CONFIGURATION,
        GET_FONT_RENDER_CONTEXT,
        GET_PAINT,
        GET_RENDERING_HINT,
        GET_RENDERING_HINTS,
        GET_STROKE,
        GET_TRANSFORM,
        HIT,
        ROTATE,
        ROTATE_WITH_COORDS,
        SCALE,
        SET_BACKGROUND,
        SET_COMPOSITE,
        SETPAINT,
        SET_RENDERING_HINT,
        SET_RENDERING_HINTS,
        SET_STROKE,
        SET_TRANSFORM,
        SHEAR,
        TRANSFORM,
        TRANSLATE_WITH_INT,
        TRANSLATE_WITH_DOUBLE,
        CLEAR_RECT,
        CLIP_RECT,
        COPY_AREA,
        CREATE,
        DISPOSE,
        DRAW_ARC,
        DRAW_IMAGE_WITH_OBS,
        DRAW_IMAGE_WITH_BG,
        DRAW_IMAGE_WITH_SIZE,
        DRAW_IMAGE_WITH_SIZE_AND_BG,
        DRAW_IMAGE_WITH_CORNER,
        DRAW_IMAGE_WITH_CORNER_AND_BG,
        DRAW_LINE,
        DRAW_OVAL,
        DRAW_POLYGON,
        DRAW_POLYLINE,
        DRAW_ROUND_RECT,
        FILL_ARC,
        FILL_OVAL,
        FILL_POLYGON,
        FILL_RECT,
        FILL_ROUND_RECT,
        GET_CLIP,
        GET_CLIP_BOUNDS,
        GET_COLOR,
        GET_FONT,
        GET_FONT_METRICS,
        SET_CLIP,
        SET_CLIP_WITH_SHAPE,
        SET_COLOR,
        SET_FONT,
        SET_PAINT_MODE,
        SET_XOR_MODE,
        /**
         * The six paint constants SET_GRADIENT_PAINT, SET_RADIAL_GRADIENT_PAINT,
         * SET_LINEAR_GRADIENT_PAINT, SET_PAINT_CUSTOM, SET_TEXTURE_PAINT and SETPAINT all replay
         * through the same setPaint call; which one is chosen only decides how writeTo encodes the
         * paint.
         */
        SET_GRADIENT_PAINT,
        /**
         * Neither execute nor writeTo has a case for GRAPHICS_SWITCH or END_FLAG, so both methods
         * throw IllegalStateException for them.
         */
        GRAPHICS_SWITCH,
        END_FLAG,
        SET_RADIAL_GRADIENT_PAINT,
        SET_LINEAR_GRADIENT_PAINT,
        SET_PAINT_CUSTOM,
        SET_TEXTURE_PAINT
    }

    /**
     * The constructor rejects null here, but setOperation does not check its argument.
     */
    private CommandType m_operation = null;

    /**
     * Arguments in the order the matching Graphics2D method takes them; the constructor stores the
     * caller's list reference, so setParameter writes into that same list, and it may be null.
     */
    private List<Object> m_parameters = null;
   
    /**
     * Only stored, returned by getId and printed by toString; nothing in this class interprets it.
     */
    private int m_commandId;

    /**
     * Creates a command as an atom for a method call of a graphics.
     * 
     * @param id identifies the command when constructing a method call stack
     * @param operation the command type to send with this command
     * @param parameters a list of parameters
     */
    public GraphicsCommand(int id, CommandType operation, List<Object> parameters) {
        // A null operation is rejected with IllegalArgumentException, so every constructed command
        // starts with a type to switch on; the parameter list is not checked and may be null.
        if (operation != null) {
            m_operation = operation;
            m_parameters = parameters;
            m_commandId = id;
        } else
            throw new IllegalArgumentException("Keine Methode mit diesem Namen vorhanden:" + operation);
    }

    /**
     * Replays this command on the given Graphics object.
     * 
     * @param g the Graphics object to draw on.
     * @param transforms a map of {@link AffineTransform AffineTransforms} previously extracted
     * with a GraphicsCommand.GET_TRANSFORM Command.
     * @param clips a map of {@link Shape Shapes} previously extracted
     * with a GraphicsCommand.GET_CLIP Command.
     */
    public void execute(Graphics2D g, Map<TransformKey, AffineTransform> transforms, Map<Integer, Shape> clips) {
        // A null graphics makes the whole replay a silent no-op.
        if (g != null) {
            // The transform is captured before the command runs so that image cases, whose
            // downscaleForTransform call replaces the graphics transform, can restore it
            // afterwards.
            AffineTransform transform = g.getTransform();
            
            // Downscaling is only enabled when the hint is present and equals 1; absence or any
            // other value draws images at their own size.
            boolean lowerImages = false;
            // The hint value must be an Integer; this cast runs before the try block, so a
            // ClassCastException from it is not turned into IllegalStateException.
            if( g.getRenderingHint(RenderingHintLowerImage.KEY)!=null) {    
                lowerImages = (Integer)g.getRenderingHint(RenderingHintLowerImage.KEY) == 1;
            }
                    
            // A fresh array copy of the parameters, or null when the list is null; commands that
            // read params then fail with NullPointerException, which the catch blocks below do not
            // convert.
            Object[] params = getParameters();
            
            try {
                // Each case casts params by position; a missing index or a wrong type is caught
                // below and rethrown as IllegalStateException with the original exception as
                // cause.
                switch (m_operation) {
                case ADD_RENDERING_HINTS:
                    g.addRenderingHints((Map<?, ?>)params[0]);
                    break;
                case CLIP:
                    g.clip((Shape)params[0]);
                    break;
                case DRAW:
                    g.draw((Shape)params[0]);
                    break;
                case DRAW_GLYPH_VECTOR:
                    g.drawGlyphVector((GlyphVector)params[0], (Float)params[1], (Float)params[2]);
                    break;
                case DRAW_IMAGE_WITH_XFORM: {
                    Image image = (Image)params[0];
                    // Only this case unwraps a SerializableImage into the image it holds before
                    // drawing and downscaling.
                    if (image instanceof SerializableImage) {
                        image = ((SerializableImage)image).getImage();
                    }
                    AffineTransform at = (AffineTransform)params[1];
                    // Unlike the plain, background and size cases, this one downscales on any
                    // Graphics2D type, not only SunGraphics2D.
                    if (lowerImages && transform != null) {
                        image = downscaleForTransform(g, transform, image);
                    }
                    g.drawImage(image, at, (ImageObserver)params[2]);
                    // Restores the transform captured at the start, so the doubled scale set by
                    // downscaleForTransform does not leak into the commands that follow.
                    if (lowerImages && transform != null) {
                        g.setTransform(transform);
                    }
                    break;
                }
                // Images drawn through a BufferedImageOp are never downscaled.
                case DRAW_IMAGE_WITH_BUFF_IMG:
                    g.drawImage((BufferedImage)params[0], (BufferedImageOp)params[1], (Integer)params[2], (Integer)params[3]);
                    break;
                case DRAW_RENDERABLE_IMAGE:
                    g.drawRenderableImage((RenderableImage)params[0], (AffineTransform)params[1]);
                    break;
                case DRAW_RENDERED_IMAGE:
                    g.drawRenderedImage((RenderedImage)params[0], (AffineTransform)params[1]);
                    break;
                case DRAW_STRING_WITH_INT:
                    g.drawString((String)params[0], (Integer)params[1], (Integer)params[2]);
                    break;
                case DRAW_STRING_WITH_FLOAT:
                    g.drawString((String)params[0], (Float)params[1], (Float)params[2]);
                    break;
                case DRAW_STRING_WITH_ACI_AND_INT:
                    g.drawString((AttributedCharacterIterator)params[0], (Integer)params[1], (Integer)params[2]);
                    break;
                case DRAW_STRING_WITH_ACI_AND_FLOAT:
                    g.drawString((AttributedCharacterIterator)params[0], (Float)params[1], (Float)params[2]);
                    break;
                case FILL:
                    g.fill((Shape)params[0]);
                    break;
                // These getter cases call the method and discard the returned value; nothing is
                // stored for later commands.
                case GET_BACKGROUND:
                    g.getBackground();
                    break;
                case GET_COMPOSITE:
                    g.getComposite();
                    break;
                case GET_DEVICE_CONFIGURATION:
                    g.getDeviceConfiguration();
                    break;
                case GET_FONT_RENDER_CONTEXT:
                    g.getFontRenderContext();
                    break;
                case GET_PAINT:
                    g.getPaint();
                    break;
                case GET_RENDERING_HINT:
                    g.getRenderingHint((RenderingHints.Key)params[0]);
                    break;
                case GET_RENDERING_HINTS:
                    g.getRenderingHints();
                    break;
                case GET_STROKE:
                    g.getStroke();
                    break;
                // The TransformKey in params[0] records the current transform so that a later
                // SET_TRANSFORM with an equal key can restore it; the transforms map must be
                // non-null for both cases.
                case GET_TRANSFORM:
                    transforms.put((TransformKey)params[0], g.getTransform());
                    break;
                case HIT:
                    // The hit test result is discarded.
                    g.hit((Rectangle)params[0], (Shape)params[1], (Boolean)params[2]);
                    break;
                case ROTATE:
                    g.rotate((Double)params[0]);
                    break;
                case ROTATE_WITH_COORDS:
                    g.rotate((Double)params[0], (Double)params[1], (Double)params[2]);
                    break;
                case SCALE:
                    g.scale((Double)params[0], (Double)params[1]);
                    break;
                case SET_BACKGROUND:
                    g.setBackground((Color)params[0]);
                    break;
                case SET_COMPOSITE:
                    g.setComposite((Composite)params[0]);
                    break;
                case SET_GRADIENT_PAINT:
                case SET_RADIAL_GRADIENT_PAINT:
                case SET_LINEAR_GRADIENT_PAINT:
                case SET_TEXTURE_PAINT:    
                case SETPAINT:
                case SET_PAINT_CUSTOM:
                    // The cast to Paint covers every paint constant, including a plain Color sent
                    // as SETPAINT.
                    g.setPaint((Paint)params[0]);
                    break;
                case SET_RENDERING_HINT:
                    g.setRenderingHint((RenderingHints.Key)params[0], params[1]);
                    break;
                case SET_RENDERING_HINTS:
                    g.setRenderingHints((Map<?, ?>)params[0]);
                    break;
                case SET_STROKE:
                    g.setStroke((Stroke)params[0]);
                    break;
                case SET_TRANSFORM:
                    // If no GET_TRANSFORM earlier in this replay stored the key, the map lookup
                    // yields null and that null is passed to setTransform.
                    g.setTransform(transforms.get(params[0]));
                    break;
                case SHEAR:
                    g.shear((Double)params[0], (Double)params[1]);
                    break;
                case TRANSFORM:
                    g.transform((AffineTransform)params[0]);
                    break;
                case TRANSLATE_WITH_INT:
                    g.translate((Integer)params[0], (Integer)params[1]);
                    break;
                case TRANSLATE_WITH_DOUBLE:
                    g.translate((Double)params[0], (Double)params[1]);
                    break;
                case CLEAR_RECT:
                    g.clearRect((Integer)params[0], (Integer)params[1], (Integer)params[2], (Integer)params[3]);
                    break;
                case CLIP_RECT:
                    g.clipRect((Integer)params[0], (Integer)params[1], (Integer)params[2], (Integer)params[3]);
                    break;
                case COPY_AREA:
                    g.copyArea((Integer)params[0], (Integer)params[1], (Integer)params[2], (Integer)params[3], (Integer)params[4], (Integer)params[5]);
                    break;
                case DISPOSE:
                    // Disposes the graphics passed in, not a copy.
                    g.dispose();
                    break;
                case DRAW_ARC:
                    g.drawArc((Integer)params[0], (Integer)params[1], (Integer)params[2], (Integer)params[3], (Integer)params[4], (Integer)params[5]);
                    break;
                case DRAW_IMAGE_WITH_OBS: {
                    Image image = (Image)params[0];
                    // Downscaling here applies only to SunGraphics2D targets; other Graphics2D
                    // implementations receive the original image unchanged.
                    boolean sunGraphics = g instanceof SunGraphics2D;
                    // Example: with a current scale of 0.2 the image is halved twice, to a quarter
                    // of its pixels, and the transform is scaled by 4, so 0.2 becomes 0.8 and the
                    // drawn size stays at a fifth of the original pixel size.
                    if (lowerImages && transform != null && sunGraphics) {
                        image = downscaleForTransform(g, transform, image);
                    }
                    g.drawImage(image, (Integer)params[1], (Integer)params[2], (ImageObserver)params[3]);
                    if (lowerImages && transform != null && sunGraphics) {
                        g.setTransform(transform);
                    }
                    break;
                }
                case DRAW_IMAGE_WITH_BG: {
                    Image image = (Image)params[0];
                    boolean sunGraphics = g instanceof SunGraphics2D;
                    if (lowerImages && transform != null && sunGraphics) {
                        image = downscaleForTransform(g, transform, image);
                    }
                    // Same downscaling and restore as DRAW_IMAGE_WITH_OBS; only the background
                    // color in params[3] is added to the call.
                    g.drawImage(image, (Integer)params[1], (Integer)params[2], (Color)params[3], (ImageObserver)params[4]);
                    if (lowerImages && transform != null && sunGraphics) {
                        g.setTransform(transform);
                    }
                    break;
                }
                // The image is only shrunk towards the target size, and drawImage still scales it
                // to width by height, so the result keeps its on-screen size with fewer source
                // pixels; the current transform is not considered in this case.
                case DRAW_IMAGE_WITH_SIZE: {
                    Image image = (Image)params[0];
                    int width = (Integer)params[3];
                    int height = (Integer)params[4];
                    boolean sunGraphics = g instanceof SunGraphics2D;
                    // Example: a 1000 by 800 image drawn at 200 by 150 is halved to 500 by 400,
                    // then to 250 by 200, and stops because 250 is not above 400 and 200 is not
                    // above 300.
                    if (lowerImages && sunGraphics) {
                        image = downscaleToSize(width, height, image);
                    }
                    g.drawImage(image, (Integer)params[1], (Integer)params[2], width, height, (ImageObserver)params[5]);
                    break;
                }
                case DRAW_IMAGE_WITH_SIZE_AND_BG: {
                    Image image = (Image)params[0];
                    int width = (Integer)params[3];
                    int height = (Integer)params[4];
                    boolean sunGraphics = g instanceof SunGraphics2D;
                    // Same rule as DRAW_IMAGE_WITH_SIZE, with the background color in params[5]
                    // and the observer in params[6].
                    if (lowerImages && sunGraphics) {
                        image = downscaleToSize(width, height, image);
                    }
                    g.drawImage(image, (Integer)params[1], (Integer)params[2], width, height, (Color)params[5], (ImageObserver)params[6]);
                    break;
                }
                case DRAW_IMAGE_WITH_CORNER: {
                    Image image = (Image)params[0];
                    int dx1 = (Integer)params[1];
                    int dy1 = (Integer)params[2];
                    int dx2 = (Integer)params[3];
                    int dy2 = (Integer)params[4];
                    int sx1 = (Integer)params[5];
                    int sy1 = (Integer)params[6];
                    int sx2 = (Integer)params[7];
                    int sy2 = (Integer)params[8];
                    // The destination size ignores which corner comes first, so mirrored
                    // destinations yield the same positive target for downscaleToSize.
                    int width = Math.abs(dx1 - dx2);
                    int height = Math.abs(dy1 - dy2);
                    // get direction of scale
                    int xdir = sx1 < sx2 ? 1 : -1;
                    int ydir = sy1 < sy2 ? 1 : -1;
                    boolean sunGraphics = g instanceof SunGraphics2D;
                    if (lowerImages && sunGraphics) {
                        // Example: a 400 pixel wide source drawn from sx1 0 to sx2 400 into 100
                        // destination pixels is halved once to 200, because 200 is not above 200,
                        // and sx2 becomes 0 plus 200.
                        image = downscaleToSize(width, height, image);
                        // image was downscaled but the source coordinates refer to its size, so recalculate them
                        sx2 = sx1 + (xdir * image.getWidth(null));
                        sy2 = sy1 + (ydir * image.getHeight(null));
                    }
                    g.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, (ImageObserver)params[9]);
                    break;
                }
                case DRAW_IMAGE_WITH_CORNER_AND_BG: {
                    Image image = (Image)params[0];
                    int dx1 = (Integer)params[1];
                    int dy1 = (Integer)params[2];
                    int dx2 = (Integer)params[3];
                    int dy2 = (Integer)params[4];
                    int sx1 = (Integer)params[5];
                    int sy1 = (Integer)params[6];
                    int sx2 = (Integer)params[7];
                    int sy2 = (Integer)params[8];
                    int width = Math.abs(dx1 - dx2);
                    int height = Math.abs(dy1 - dy2);
                    // get direction of scale
                    int xdir = sx1 < sx2 ? 1 : -1;
                    int ydir = sy1 < sy2 ? 1 : -1;
                    boolean sunGraphics = g instanceof SunGraphics2D;
                    // Same recalculation of the source corners as in DRAW_IMAGE_WITH_CORNER, with
                    // the background color in params[9] and the observer in params[10].
                    if (lowerImages && sunGraphics) {
                        image = downscaleToSize(width, height, image);
                        // image was downscaled but the source coordinates refer to its size, so recalculate them
                        sx2 = sx1 + (xdir * image.getWidth(null));
                        sy2 = sy1 + (ydir * image.getHeight(null));
                    }
                    g.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, (Color)params[9], (ImageObserver)params[10]);
                    break;
                }
                case DRAW_LINE:
                    g.drawLine((Integer)params[0], (Integer)params[1], (Integer)params[2], (Integer)params[3]);
                    break;
                case DRAW_OVAL:
                    g.drawOval((Integer)params[0], (Integer)params[1], (Integer)params[2], (Integer)params[3]);
                    break;
                case DRAW_POLYGON:
                    // params[2] is the point count, passed on separately from the two coordinate
                    // arrays.
                    g.drawPolygon((int[])params[0], (int[])params[1], (Integer)params[2]);
                    break;
                case DRAW_POLYLINE:
                    g.drawPolyline((int[])params[0], (int[])params[1], (Integer)params[2]);
                    break;
                case DRAW_ROUND_RECT:
                    g.drawRoundRect((Integer)params[0], (Integer)params[1], (Integer)params[2], (Integer)params[3], (Integer)params[4], (Integer)params[5]);
                    break;
                case FILL_ARC:
                    g.fillArc((Integer)params[0], (Integer)params[1], (Integer)params[2], (Integer)params[3], (Integer)params[4], (Integer)params[5]);
                    break;
                case FILL_OVAL:
                    g.fillOval((Integer)params[0], (Integer)params[1], (Integer)params[2], (Integer)params[3]);
                    break;
                case FILL_POLYGON:
                    g.fillPolygon((int[])params[0], (int[])params[1], (Integer)params[2]);
                    break;
                case FILL_RECT:
                    g.fillRect((Integer)params[0], (Integer)params[1], (Integer)params[2], (Integer)params[3]);
                    break;
                case FILL_ROUND_RECT:
                    g.fillRoundRect((Integer)params[0], (Integer)params[1], (Integer)params[2], (Integer)params[3], (Integer)params[4], (Integer)params[5]);
                    break;
                case GET_CLIP: {
                    // The Integer key in params[0] records the current clip so that
                    // SET_CLIP_WITH_SHAPE with true and the same key can restore it; the clips map
                    // must be non-null for both cases.
                    clips.put((Integer)params[0], g.getClip());
                    break;
                }
                case GET_CLIP_BOUNDS:
                    g.getClipBounds();
                    break;
                case GET_COLOR:
                    g.getColor();
                    break;
                case GET_FONT:
                    g.getFont();
                    break;
                case GET_FONT_METRICS:
                    g.getFontMetrics((Font)params[0]);
                    break;
                case SET_CLIP_WITH_SHAPE:
                    // When params[0] is true, params[1] is an Integer key into clips, and an
                    // unknown key gives a null clip; when false, params[1] is the clip shape
                    // itself.
                    if ((Boolean)params[0]) {
                        g.setClip(clips.get(params[1]));
                    } else {
                        g.setClip((Shape)params[1]);
                    }
                    break;
                case SET_CLIP:
                    g.setClip((Integer)params[0], (Integer)params[1], (Integer)params[2], (Integer)params[3]);
                    break;
                case SET_COLOR:
                    g.setColor((Color)params[0]);
                    break;
                case SET_FONT:
                    g.setFont((Font)params[0]);
                    break;
                case SET_PAINT_MODE:
                    g.setPaintMode();
                    break;
                case SET_XOR_MODE:
                    g.setXORMode((Color)params[0]);
                    break;
                default:
                    // CREATE, GRAPHICS_SWITCH and END_FLAG have no case above and end up here.
                    throw new IllegalStateException("Kein Methodenname gefunden:" + m_operation.toString());
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // Only these two exception kinds are converted; a NullPointerException, for
                // example from unboxing a null Integer, passes through unchanged.
                throw new IllegalStateException("Nicht genügend Parameter übergeben", e);
            } catch (ClassCastException e) {
                throw new IllegalStateException("Fasche Parameter-Typen übergeben", e);
            }
        }
    }

    /**
     * Halves the image until the scale of the given transform, doubled for each step, is at least 0.5,
     * and sets the adjusted transform on the graphics.
     * 
     * @param graphics the graphics that receives the adjusted transform
     * @param transform the current transform used by the graphics
     * @param image the image to downscale
     * @return the downscaled image
     */
    private Image downscaleForTransform(Graphics2D graphics, AffineTransform transform, Image image) {
        // The scale of each axis is the length of its transformed unit vector, so a rotated or
        // mirrored transform is measured like an unrotated one.
        if (Math.hypot(transform.getScaleX(), transform.getShearY()) < 0.5 || Math.hypot(transform.getShearX(), transform.getScaleY()) < 0.5) {
            // Works on a copy, because execute keeps the original transform object to restore it
            // after drawing.
            AffineTransform at = new AffineTransform(transform);
            // Each pass halves the image and doubles the transform, so the drawn size stays the
            // same; a scale of 0.1 takes three passes, 0.2 then 0.4 then 0.8, leaving an eighth of
            // the pixels per axis. Both axes are doubled together: x scale 1 and y scale 0.2 take
            // two passes and end at x scale 4.
            while (Math.hypot(at.getScaleX(), at.getShearY()) < 0.5 || Math.hypot(at.getShearX(), at.getScaleY()) < 0.5) {
                // Halving a side of one pixel would give zero, which BufferedImage does not accept
                // as a size, so the loop ends with the transform still below 0.5.
                if ((image.getWidth(null) <= 1 || image.getHeight(null) <= 1)) {
                    break;
                }
                try {
                    // Any Image that is not a BufferedImage, including a result of
                    // getScaledInstance from an earlier pass, is redrawn into TYPE_INT_ARGB.
                    int type = image instanceof BufferedImage ? ((BufferedImage)image).getType() : BufferedImage.TYPE_INT_ARGB;
                    // Types from TYPE_BYTE_BINARY upwards are drawn into a TYPE_INT_RGB image, or
                    // TYPE_INT_ARGB if they have alpha, so the bilinear result is not forced back
                    // into a small fixed palette. TYPE_CUSTOM cannot be created and is treated
                    // the same way.
                    if (type == BufferedImage.TYPE_CUSTOM || type >= BufferedImage.TYPE_BYTE_BINARY)  type = ((BufferedImage)image).getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;

                    // Integer division drops the remainder, so odd sizes lose one pixel: 101 by 51
                    // becomes 50 by 25 while the transform still doubles exactly.
                    BufferedImage downscaledImage = new BufferedImage(image.getWidth(null) / 2, image.getHeight(null) / 2, type);
                    Graphics2D g = (Graphics2D)downscaledImage.getGraphics();
                    // Bilinear interpolation blends neighbouring pixels instead of dropping them,
                    // which is what makes a halving smoother than simply skipping rows and
                    // columns.
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g.drawImage(image, 0, 0, downscaledImage.getWidth(), downscaledImage.getHeight(), null);
                    // The temporary Graphics is released right after the single draw into the new
                    // image.
                    g.dispose();
                    image = downscaledImage;
                } catch (java.lang.OutOfMemoryError e) {
                    // If allocating the half-size buffer runs out of memory, the toolkit's smooth
                    // scaling produces a non-buffered Image instead, and the loop continues with
                    // that.
                    image = image.getScaledInstance(image.getWidth(null) / 2, image.getHeight(null) / 2, Image.SCALE_SMOOTH);
                }
                // Doubling the scale compensates for the halved pixel count, keeping the on-screen
                // size of the image.
                at.scale(2, 2);
            }
            // The graphics transform is only replaced when some axis started below 0.5; otherwise
            // both the graphics and the image are left untouched.
            graphics.setTransform(at);
        }
        return image;
    }

    /**
     * Halves the image as long as it is bigger than 2x by 2y pixels (x and y are the given params).
     * 
     * @see #downscaleForTransform(Graphics2D, AffineTransform, Image)
     * 
     * @param x the target width
     * @param y the target height
     * @param image the image to downscale
     * @return the downscaled image
     */
    private Image downscaleToSize(int x, int y, Image image) {
        // Halving continues while either side exceeds twice its target, so the image ends no
        // smaller than its target on the side that stopped last; a zero or negative target keeps
        // halving until a side reaches one pixel.
        while (image.getWidth(null) > x * 2 || image.getHeight(null) > y * 2) {
            // As in downscaleForTransform, halving stops at one pixel, for example for a target
            // width or height of 0.
            if (image.getWidth(null) <= 1 || image.getHeight(null) <= 1) {
                break;
            }
            try {
                int type = image instanceof BufferedImage ? ((BufferedImage)image).getType() : BufferedImage.TYPE_INT_ARGB;
                // TYPE_CUSTOM cannot be created, and an indexed copy would get an opaque default
                // palette and lose the alpha, so those are drawn into a TYPE_INT_ARGB image.
                if (type == BufferedImage.TYPE_CUSTOM || type >= BufferedImage.TYPE_BYTE_BINARY && ((BufferedImage)image).getColorModel().hasAlpha())  type = BufferedImage.TYPE_INT_ARGB;
                // Unlike downscaleForTransform, opaque TYPE_BYTE_BINARY and TYPE_BYTE_INDEXED
                // images keep their own type here; only TYPE_CUSTOM and indexed or binary images
                // with alpha switch to TYPE_INT_ARGB.
                BufferedImage downscaledImage = new BufferedImage(
                        image.getWidth(null) / 2,
                        image.getHeight(null) / 2,
                        type);
                Graphics2D g = (Graphics2D)downscaledImage.getGraphics();
                // Bilinear interpolation is set for the same reason as in downscaleForTransform.
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(image, 0, 0, downscaledImage.getWidth(), downscaledImage.getHeight(), null);
                g.dispose();
                image = downscaledImage;
            } catch (java.lang.OutOfMemoryError e) {
                // Falls back to the toolkit's smooth scaling when the half-size buffer cannot be
                // allocated.
                image = image.getScaledInstance(image.getWidth(null) / 2, image.getHeight(null) / 2, Image.SCALE_SMOOTH);
            }
        }
        return image;
    }

    /**
     * This method encodes this GraphicsCommand in a stream.
     * 
     * @param w the output to write to
     * @throws IOException if writing fails
     */
    public void writeTo(DataOutput w) throws IOException {
        // A null output writes nothing and returns without error.
        if (w != null) {
            switch (m_operation) {
            case SET_TRANSFORM:
                // A SET_TRANSFORM whose key reports isUsed as false is skipped before its ordinal
                // is written, so the command is absent from the stream; every other command falls
                // through to the default branch and continues.
                if (!((TransformKey)m_parameters.get(0)).isUsed()) {
                    // never used so no need to encode, and consume space
                    return;
                }
            default:
                break;
            }
            // The ordinal comes first so a reader can dispatch on it before reading the payload;
            // this is why the enum order is fixed.
            w.writeInt(m_operation.ordinal());

            switch (m_operation) {
            case DISPOSE:
            case SET_PAINT_MODE:
            case CREATE:
            // GET_TRANSFORM writes only its ordinal, no key, while SET_TRANSFORM below writes its
            // key's intValue.
            case GET_TRANSFORM:
                // nothing to encode
                break;
            case ADD_RENDERING_HINTS:
                writeRenderingHints(w, (Map<?, ?>)m_parameters.get(0));
                break;
            case CLEAR_RECT:
            case CLIP_RECT:
            case DRAW_LINE:
            case DRAW_OVAL:
            case FILL_OVAL:
            case FILL_RECT:
            case SET_CLIP:
                // Writes the first four parameters as ints in list order, for example x, y, width
                // and height for FILL_RECT.
                writeInts(4, w, m_parameters.iterator());
                break;
            case DRAW_ARC:
            case DRAW_ROUND_RECT:
            case COPY_AREA:
            case FILL_ARC:
            case FILL_ROUND_RECT:
                // Six ints in list order, such as x, y, width, height, arc width and arc height
                // for the round rectangles, or x, y, width, height, dx and dy for COPY_AREA.
                writeInts(6, w, m_parameters.iterator());
                break;
            case TRANSLATE_WITH_INT:
                writeInts(2, w, m_parameters.iterator());
                break;
            case DRAW_POLYGON:
            case DRAW_POLYLINE:
            case FILL_POLYGON:
                // Each coordinate array is written as its length followed by its elements, then
                // the point count; a triangle with xs 0, 10, 5 and ys 0, 0, 8 gives 3, 0, 10, 5,
                // 3, 0, 0, 8, 3. Whole arrays are written even when they are longer than the point
                // count.
                Iterator<Object> iterator = m_parameters.iterator();
                for (int j = 0; j < 2; j++) {
                    int[] nextArray = (int[])iterator.next();
                    w.writeInt(nextArray.length);
                    for (int dat : nextArray)
                        w.writeInt(dat);
                }
                w.writeInt((Integer)iterator.next());
                break;
            case CLIP:
            case DRAW:
            case FILL:
                // The shape is encoded as its untransformed path segments by writeShape.
                writeShape(w, m_parameters.iterator());
                break;
            case DRAW_STRING_WITH_FLOAT:
                // writeUTF accepts strings up to 65535 encoded bytes and throws
                // UTFDataFormatException for longer ones.
                w.writeUTF((String)m_parameters.get(0));
                w.writeFloat((Float)m_parameters.get(1));
                w.writeFloat((Float)m_parameters.get(2));
                break;
            case SETPAINT:
                // SETPAINT is encoded only for a Color; getRGB packs alpha, red, green and blue
                // into one int, and any other Paint fails the cast.
                w.writeInt(((Color)m_parameters.get(0)).getRGB());
                break;
            case DRAW_IMAGE_WITH_OBS: {
                Iterator<Object> paramIterator = m_parameters.iterator();
                // The image goes out as length-prefixed PNG data, then x and y; the observer in
                // the last parameter is not encoded.
                writePngImage(w, paramIterator);
                writeInts(2, w, paramIterator); // x, y
                break;
            }
            case DRAW_IMAGE_WITH_BG: {
                Iterator<Object> paramIterator = m_parameters.iterator();
                writePngImage(w, paramIterator); // image
                writeInts(2, w, paramIterator); // x, y
                // The background is written as one packed ARGB int after the coordinates.
                writeNextColor(w, paramIterator); // background
                break;
            }
            case DRAW_STRING_WITH_INT: {
                Iterator<Object> paramIterator = m_parameters.iterator();
                w.writeUTF((String)paramIterator.next()); // string
                // The string is followed by its integer x and y position.
                writeInts(2, w, paramIterator);// ints : x, y
            }
                break;
            case DRAW_IMAGE_WITH_SIZE: {
                Iterator<Object> paramIterator = m_parameters.iterator();
                writePngImage(w, paramIterator); // image
                // The observer that follows the four ints is not encoded.
                writeInts(4, w, paramIterator); // x, y, width, height
            }
                break;
            case DRAW_IMAGE_WITH_CORNER: {
                Iterator<Object> paramIterator = m_parameters.iterator();
                writePngImage(w, paramIterator); // image
                // The eight destination and source corner ints follow the image, and the observer
                // is not encoded.
                writeInts(8, w, paramIterator); // dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2
            }
                break;
            case TRANSFORM: {
                Iterator<Object> paramIterator = m_parameters.iterator();
                // Only the six matrix values of the transform are written.
                writeTransform(w, paramIterator);
            }
                break;
            case SET_TRANSFORM: {
                // Only the key's intValue is written; the transform itself is restored by the
                // reader from its own earlier capture.
                w.writeInt(((TransformKey)m_parameters.get(0)).intValue());
            }
                break;
            case SET_FONT: {
                Iterator<Object> paramIterator = m_parameters.iterator();
                // Delegates to writeFont, which subclasses may override.
                writeFont(w, paramIterator);
            }
                break;
            case DRAW_IMAGE_WITH_XFORM:
            case DRAW_RENDERABLE_IMAGE:
            case DRAW_RENDERED_IMAGE: {
                Iterator<Object> paramIterator = m_parameters.iterator();
                // The image is PNG-encoded and followed by the six transform values; for
                // DRAW_IMAGE_WITH_XFORM the observer parameter is not written.
                writePngImage(w, paramIterator); // image
                writeTransform(w, paramIterator);
            }
                break;
            case DRAW_IMAGE_WITH_BUFF_IMG: {
                Iterator<Object> paramIterator = m_parameters.iterator();
                writePngImage(w, paramIterator);
                paramIterator.next(); // the BufferedImageOp is not encoded
                writeInts(2, w, paramIterator); // x, y
            }
                break;
            case SET_RENDERING_HINT: {
                // A single hint is written in the same map format as SET_RENDERING_HINTS, with a
                // count of 1.
                writeRenderingHint(w);
                break;
            }
            case SET_RENDERING_HINTS: {
                writeRenderingHints(w, (Map<?, ?>)m_parameters.get(0));
                break;
            }
            case SET_CLIP_WITH_SHAPE: {
                Iterator<Object> paramIterator = m_parameters.iterator();
                // The flag is written first so that a reader knows whether an int key or a shape
                // follows, mirroring how execute reads params[0] and params[1].
                boolean isClipKey = (Boolean)paramIterator.next();
                w.writeBoolean(isClipKey);
                if (isClipKey) {
                    w.writeInt((Integer)paramIterator.next());
                } else {
                    writeShape(w, paramIterator);
                }
                break;
            }
            case HIT: {
                Iterator<Object> paramIterator = m_parameters.iterator();
                // The rectangle goes out as four ints, then the shape, then the onStroke flag.
                Rectangle rect = (Rectangle)paramIterator.next();
                w.writeInt(rect.x);
                w.writeInt(rect.y);
                w.writeInt(rect.width);
                w.writeInt(rect.height);
                writeShape(w, paramIterator);
                w.writeBoolean((Boolean)paramIterator.next());
                break;
            }
            case GET_CLIP: {
                // Only the clip key is written; the clip itself is captured at replay time.
                w.writeInt((Integer)m_parameters.get(0));
                break;
            }
            case ROTATE: {
                w.writeDouble((Double)m_parameters.get(0));
                break;
            }
            case ROTATE_WITH_COORDS: {
                w.writeDouble((Double)m_parameters.get(0));
                w.writeDouble((Double)m_parameters.get(1));
                w.writeDouble((Double)m_parameters.get(2));
                break;
            }
            case SHEAR:
            case SCALE: {
                w.writeDouble((Double)m_parameters.get(0));
                w.writeDouble((Double)m_parameters.get(1));
                break;
            }
            case TRANSLATE_WITH_DOUBLE: {
                w.writeDouble((Double)m_parameters.get(0));
                w.writeDouble((Double)m_parameters.get(1));
                break;
            }
            case SET_COMPOSITE: {
                // Only AlphaComposite is supported: its rule and alpha are written, and any other
                // Composite fails this cast.
                AlphaComposite ac = (AlphaComposite)m_parameters.get(0);
                w.writeInt(ac.getRule());
                w.writeFloat(ac.getAlpha());
                break;
            }
            case SET_BACKGROUND:
            case SET_COLOR:
            case SET_XOR_MODE: {
                // Background, drawing color and XOR color all share the single packed ARGB int
                // format.
                writeNextColor(w, m_parameters.iterator());
                break;
            }
            case DRAW_IMAGE_WITH_SIZE_AND_BG: {
                Iterator<Object> paramIterator = m_parameters.iterator();
                writePngImage(w, paramIterator);
                // Four ints for x, y, width and height, then the background color; the observer is
                // not written.
                writeInts(4, w, paramIterator);
                writeNextColor(w, paramIterator); // background
                break;
            }
            case DRAW_IMAGE_WITH_CORNER_AND_BG: {
                Iterator<Object> paramIterator = m_parameters.iterator();
                writePngImage(w, paramIterator);
                writeInts(8, w, paramIterator);
                writeNextColor(w, paramIterator); // background
                break;
            }
            case SET_STROKE: {
                // Only BasicStroke is supported, written as width, cap, join, miter limit, dash
                // array and dash phase.
                BasicStroke stroke = (BasicStroke)m_parameters.get(0);
                w.writeFloat(stroke.getLineWidth());
                w.writeInt(stroke.getEndCap());
                w.writeInt(stroke.getLineJoin());
                w.writeFloat(stroke.getMiterLimit());
                float[] dashArray = stroke.getDashArray();
                // A length of -1 marks a missing dash array, so a reader can tell it from an empty
                // one; a dash array of 4 and 2 is written as 2, 4.0, 2.0.
                int len = dashArray == null ? -1 : dashArray.length;
                w.writeInt(len);
                for (int n = 0; n < len; n++) {
                    w.writeFloat(dashArray[n]);
                }
                w.writeFloat(stroke.getDashPhase());
                break;
            }
            case SET_GRADIENT_PAINT:
            {
                GradientPaint gp = (GradientPaint)m_parameters.get(0);
                // Point coordinates are narrowed from double to float, and both colors are packed
                // ARGB ints.
                Point2D p1 = gp.getPoint1();
                w.writeFloat((float)p1.getX());
                w.writeFloat((float)p1.getY());
                w.writeInt(gp.getColor1().getRGB());
                Point2D p2 = gp.getPoint2();
                w.writeFloat((float)p2.getX());
                w.writeFloat((float)p2.getY());
                w.writeInt(gp.getColor2().getRGB());
                w.writeBoolean(gp.isCyclic());
            }
                break;
            case SET_RADIAL_GRADIENT_PAINT:
            {
                // Center, radius, focus, fractions, colors and the cycle method ordinal are
                // written; the color space and transform of this paint are not part of the record.
                RadialGradientPaint gp = (RadialGradientPaint)m_parameters.get(0);
                Point2D p1 = gp.getCenterPoint();
                w.writeFloat((float)p1.getX());
                w.writeFloat((float)p1.getY());
                w.writeFloat(gp.getRadius());
                Point2D p2 = gp.getFocusPoint();
                w.writeFloat((float)p2.getX());
                w.writeFloat((float)p2.getY());

                writeFloatArray(w, gp.getFractions());
                writeColorArray(w, gp.getColors());
                w.writeInt(gp.getCycleMethod().ordinal());
            }
                break;
            case SET_LINEAR_GRADIENT_PAINT:
            {
                // Start and end points, fractions, colors, cycle method ordinal, color space
                // ordinal and the six transform values are written in this order.
                LinearGradientPaint gp = (LinearGradientPaint)m_parameters.get(0);
                Point2D p1 = gp.getStartPoint();
                w.writeFloat((float)p1.getX());
                w.writeFloat((float)p1.getY());
                Point2D p2 = gp.getEndPoint();
                w.writeFloat((float)p2.getX());
                w.writeFloat((float)p2.getY());

                writeFloatArray(w, gp.getFractions());
                writeColorArray(w, gp.getColors());
                w.writeInt(gp.getCycleMethod().ordinal());
                w.writeInt(gp.getColorSpace().ordinal());
                writeAffineTransform(w, gp.getTransform());
            }
                break;
            case SET_PAINT_CUSTOM:
                // Any other paint is written with Java serialization behind an int length.
                writeSerialized(w, m_parameters.get(0));
                break;
            case SET_TEXTURE_PAINT:
            {
                TexturePaint gp = (TexturePaint)m_parameters.get(0);
                
                // Wraps the texture image in a one-element iterator so that writePngImage, which
                // reads from an iterator, can be reused.
                writePngImage( w , Collections.singleton((Object)gp.getImage()).iterator());
                
                // The anchor rectangle is written as four floats after the image.
                Rectangle2D rect = gp.getAnchorRect();
                w.writeFloat((float)rect.getX());
                w.writeFloat((float)rect.getY());
                w.writeFloat((float)rect.getWidth());
                w.writeFloat((float)rect.getHeight());
            }
            break;
            default:
                // The command types without a case above, such as the getter types and the
                // attributed string draws, end here.
                throw new IllegalStateException("Kein Methodenname gefunden:" + m_operation.toString());
            }
        }
    }

    /**
     * The object is serialized into memory first so that its byte length can be written ahead of
     * the bytes; a non-serializable object raises an IOException, rethrown as
     * IllegalArgumentException naming its class.
     */
    private void writeSerialized(DataOutput w, Object data) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(buffer);
            oo.writeObject(data);
            oo.close();
            w.writeInt(buffer.size());
            w.write(buffer.toByteArray());
        } catch (IOException e) {
            throw new IllegalArgumentException("Kann nicht serialisieren:" + data.getClass().getName(), e);
        }
    }

    /**
     * Writes the element count followed by each float, so a reader knows how many values to read.
     */
    private void writeFloatArray(DataOutput w, float[] array) throws IOException {
        w.writeInt(array.length);
        for (int i = 0; i < array.length; i++) {
            w.writeFloat(array[i]);
        }
    }

    /**
     * Writes the count followed by one packed ARGB int per color.
     */
    private void writeColorArray(DataOutput w, Color[] array) throws IOException {
        w.writeInt(array.length);
        for (int i = 0; i < array.length; i++) {
            w.writeInt(array[i].getRGB());
        }
    }

    /**
     * Wraps the single key and value from parameters 0 and 1 in a one-entry map so the encoding
     * matches writeRenderingHints exactly.
     */
    private void writeRenderingHint(DataOutput w) throws IOException {
        writeRenderingHints(w, Collections.singletonMap((RenderingHints.Key)m_parameters.get(0), m_parameters.get(1)));
    }

    /**
     * Each entry is a pair of ints: a key code from 0 to 10 and a value code, with -1 as the value
     * code for an unrecognised value and a -1 pair for an unrecognised key. These codes form the
     * stream format and must not be renumbered.
     */
    private void writeRenderingHints(DataOutput w, Map<?, ?> hints) throws IOException {
        // The entry count is written first, and entries follow in the map's iteration order.
        Set<?> keys = hints.keySet();
        w.writeInt(keys.size());
        for (Object key : keys) {
            Object value = hints.get(key);
            if (key instanceof RenderingHints.Key) {
                if (RenderingHints.KEY_ANTIALIASING.equals(key)) {
                    w.writeInt(0);
                    if (RenderingHints.VALUE_ANTIALIAS_ON.equals(value)) {
                        w.writeInt(0);
                    } else if (RenderingHints.VALUE_ANTIALIAS_OFF.equals(value)) {
                        w.writeInt(1);
                    } else if (RenderingHints.VALUE_ANTIALIAS_DEFAULT.equals(value)) {
                        w.writeInt(2);
                    } else {
                        w.writeInt(-1);
                    }
                } else if (RenderingHints.KEY_RENDERING.equals(key)) {
                    w.writeInt(1);
                    if (RenderingHints.VALUE_RENDER_SPEED.equals(value)) {
                        w.writeInt(0);
                    } else if (RenderingHints.VALUE_RENDER_QUALITY.equals(value)) {
                        w.writeInt(1);
                    } else if (RenderingHints.VALUE_RENDER_DEFAULT.equals(value)) {
                        w.writeInt(2);
                    } else {
                        w.writeInt(-1);
                    }
                } else if (RenderingHints.KEY_DITHERING.equals(key)) {
                    w.writeInt(2);
                    if (RenderingHints.VALUE_DITHER_DISABLE.equals(value)) {
                        w.writeInt(0);
                    } else if (RenderingHints.VALUE_DITHER_ENABLE.equals(value)) {
                        w.writeInt(1);
                    } else if (RenderingHints.VALUE_DITHER_DEFAULT.equals(value)) {
                        w.writeInt(2);
                    } else {
                        w.writeInt(-1);
                    }
                } else if (RenderingHints.KEY_TEXT_ANTIALIASING.equals(key)) {
                    w.writeInt(3);
                    if (RenderingHints.VALUE_TEXT_ANTIALIAS_ON.equals(value)) {
                        w.writeInt(0);
                    } else if (RenderingHints.VALUE_TEXT_ANTIALIAS_OFF.equals(value)) {
                        w.writeInt(1);
                    } else if (RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT.equals(value)) {
                        w.writeInt(2);
                    } else if (RenderingHints.VALUE_TEXT_ANTIALIAS_GASP.equals(value)) {
                        w.writeInt(3);
                    } else if (RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB.equals(value)) {
                        w.writeInt(4);
                    } else if (RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HBGR.equals(value)) {
                        w.writeInt(5);
                    } else if (RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VRGB.equals(value)) {
                        w.writeInt(6);
                    } else if (RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VBGR.equals(value)) {
                        w.writeInt(7);
                    } else {
                        w.writeInt(-1);
                    }
                } else if (RenderingHints.KEY_TEXT_LCD_CONTRAST.equals(key)) {
                    w.writeInt(4);
                    // The LCD contrast is written as its own integer value rather than as a code,
                    // with -1 when the value is not an Integer.
                    if (value instanceof Integer) {
                        w.writeInt(((Integer)value).intValue());
                    } else {
                        w.writeInt(-1);
                    }
                } else if (RenderingHints.KEY_FRACTIONALMETRICS.equals(key)) {
                    w.writeInt(5);
                    if (RenderingHints.VALUE_FRACTIONALMETRICS_OFF.equals(value)) {
                        w.writeInt(0);
                    } else if (RenderingHints.VALUE_FRACTIONALMETRICS_ON.equals(value)) {
                        w.writeInt(1);
                    } else if (RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT.equals(value)) {
                        w.writeInt(2);
                    } else {
                        w.writeInt(-1);
                    }
                } else if (RenderingHints.KEY_INTERPOLATION.equals(key)) {
                    w.writeInt(6);
                    if (RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR.equals(value)) {
                        w.writeInt(0);
                    } else if (RenderingHints.VALUE_INTERPOLATION_BILINEAR.equals(value)) {
                        w.writeInt(1);
                    } else if (RenderingHints.VALUE_INTERPOLATION_BICUBIC.equals(value)) {
                        w.writeInt(2);
                    } else {
                        w.writeInt(-1);
                    }
                } else if (RenderingHints.KEY_ALPHA_INTERPOLATION.equals(key)) {
                    w.writeInt(7);
                    if (RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED.equals(value)) {
                        w.writeInt(0);
                    } else if (RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY.equals(value)) {
                        w.writeInt(1);
                    } else if (RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT.equals(value)) {
                        w.writeInt(2);
                    } else {
                        w.writeInt(-1);
                    }
                } else if (RenderingHints.KEY_COLOR_RENDERING.equals(key)) {
                    w.writeInt(8);
                    if (RenderingHints.VALUE_COLOR_RENDER_SPEED.equals(value)) {
                        w.writeInt(0);
                    } else if (RenderingHints.VALUE_COLOR_RENDER_QUALITY.equals(value)) {
                        w.writeInt(1);
                    } else if (RenderingHints.VALUE_COLOR_RENDER_DEFAULT.equals(value)) {
                        w.writeInt(2);
                    } else {
                        w.writeInt(-1);
                    }
                } else if (RenderingHints.KEY_STROKE_CONTROL.equals(key)) {
                    w.writeInt(9);
                    if (RenderingHints.VALUE_STROKE_DEFAULT.equals(value)) {
                        w.writeInt(0);
                    } else if (RenderingHints.VALUE_STROKE_NORMALIZE.equals(value)) {
                        w.writeInt(1);
                    } else if (RenderingHints.VALUE_STROKE_PURE.equals(value)) {
                        w.writeInt(2);
                    } else {
                        w.writeInt(-1);
                    }
                } else if( RenderingHintLowerImage.KEY.equals(key)) {
                    // The lower-image hint value is written as given and must be an Integer.
                    w.writeInt(10);
                    w.writeInt((Integer)value);
                } else {
                    // Any other RenderingHints.Key is written as a -1 pair as well.
                    w.writeInt(-1);
                    w.writeInt(-1);
                }
            } else {
                // Keys that are not RenderingHints.Key instances are written as the same -1 pair
                // as unrecognised keys.
                w.writeInt(-1);
                w.writeInt(-1);
            }
        }
    }

    /**
     * Reads the next intCount parameters from the shared iterator, so callers chain several
     * writers over one iterator; each parameter must be an Integer.
     */
    private void writeInts(int intCount, DataOutput w, Iterator<Object> iterator) throws IOException {
        for (int i = 0; i < intCount; i++) {
            Integer value = (Integer)iterator.next();
            w.writeInt(value);
        }
    }

    /**
     * Writes the color as one packed ARGB int and advances the shared iterator by one.
     */
    private final void writeNextColor(DataOutput w, Iterator<Object> iterator) throws IOException {
        w.writeInt(((Color)iterator.next()).getRGB());
    }

    /**
     * Advances the shared iterator by one and writes that transform.
     */
    private final void writeTransform(DataOutput w, Iterator<Object> paramIterator) throws IOException {
        AffineTransform at = (AffineTransform)paramIterator.next();
        writeAffineTransform(w, at);
    }

    /**
     * The six values follow the order of AffineTransform.getMatrix: m00, m10, m01, m11, m02, m12.
     */
    private void writeAffineTransform(DataOutput w, AffineTransform at) throws IOException {
        w.writeDouble(at.getScaleX());
        w.writeDouble(at.getShearY());
        w.writeDouble(at.getShearX());
        w.writeDouble(at.getScaleY());
        w.writeDouble(at.getTranslateX());
        w.writeDouble(at.getTranslateY());
    }

    /**
     * Only the font name, style bits and integer point size are written; any fractional size or
     * other font attributes are not kept.
     */
    protected void writeFont(DataOutput w, Iterator<Object> paramIterator) throws IOException {
        Font font = (Font)paramIterator.next();
        w.writeUTF(font.getName());
        w.writeInt(font.getStyle());
        w.writeInt(font.getSize());
    }

    private final void writeShape(DataOutput w, Iterator<Object> paramIterator) throws IOException {
        Shape shape = (Shape)paramIterator.next();

        // A null shape is written as a lone -1, which cannot be confused with a winding rule,
        // since those are 0 or 1.
        if (shape == null) {
            w.writeInt(-1);
            return;
        }

        // Passing null as the transform yields the shape's own untransformed coordinates.
        PathIterator pi = shape.getPathIterator(null);
        w.writeInt(pi.getWindingRule());
        // Six floats are enough for the largest segment, a cubic curve with two control points and
        // an end point.
        float coords[] = new float[6]; // max
        while (!pi.isDone()) {
            // Each segment type is written before its coordinates, and the number of coordinates
            // depends on it; a line from 0,0 to 10,5 gives 1, 0, 0.0, 0.0, 1, 10.0, 5.0, then -1.
            int segment = pi.currentSegment(coords);
            w.writeInt(segment);
            switch (segment) {
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_LINETO:
                w.writeFloat(coords[0]);
                w.writeFloat(coords[1]);
                break;
            case PathIterator.SEG_QUADTO:
                w.writeFloat(coords[0]);
                w.writeFloat(coords[1]);

                w.writeFloat(coords[2]);
                w.writeFloat(coords[3]);
                break;
            case PathIterator.SEG_CUBICTO:
                w.writeFloat(coords[0]);
                w.writeFloat(coords[1]);

                w.writeFloat(coords[2]);
                w.writeFloat(coords[3]);

                w.writeFloat(coords[4]);
                w.writeFloat(coords[5]);
                break;
            case PathIterator.SEG_CLOSE:
                // no coords
                break;
            default:
                // The five standard segment types are covered above; any other value stops
                // encoding with a RuntimeException.
                throw new RuntimeException("Unknown Shape Segment type:" + segment);
            }
            pi.next();
        }
        // Segment types are never negative, so -1 marks the end of the path.
        w.writeInt(-1); // done
    }

    /**
     * Encodes the next parameter as PNG and writes its byte length before the bytes; subclasses
     * may override the image encoding.
     */
    protected void writePngImage(DataOutput w, Iterator<Object> paramIterator) throws IOException {
        Image img = (Image)paramIterator.next();
        byte[] data = PNGEncoder.getPNGImageData(img);
        w.writeInt(data.length);
        w.write(data);
    }

    public int getId() {
        return m_commandId;
    }

    public CommandType getOperation() {
        return m_operation;
    }

    @Override
    public String toString() {
        // Produces a debug form such as [3]FILL_RECT( 0 0 10 5 ) with the id, the type name and
        // each parameter followed by a space.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(m_commandId);
        sb.append("]");
        sb.append(m_operation.name());
        sb.append("( ");
        if (m_parameters == null) {
            // A null parameter list is shown as a marker instead of failing.
            sb.append("***NULL PARAMS***");
        } else {
            for (Object dat : m_parameters) {
                if (dat instanceof String) {
                    sb.append("\"" + dat.toString() + "\"");
                } else if (dat instanceof GeneralPath) {
                    // GeneralPath is checked before the general Shape branch below, so paths print
                    // their winding rule and all six coord slots of each segment whatever its
                    // type.
                    PathIterator pi = ((GeneralPath)dat).getPathIterator(null);
                    int windingRule = pi.getWindingRule();
                    sb.append("windingRule=" + windingRule);
                    float[] coords = new float[6];
                    sb.append("(");
                    while (!pi.isDone()) {
                        int segment = pi.currentSegment(coords);
                        sb.append("type=" + segment + "  ");
                        sb.append(Arrays.toString(coords));
                        sb.append(",");
                        pi.next();
                    }
                    sb.append(")");
                } else if (dat instanceof Number
                        || (dat instanceof Double)
                        || (dat instanceof Paint)
                        || (dat instanceof Shape)
                        || (dat instanceof AffineTransform)) {
                    // Numbers, paints, shapes and transforms print their own toString; any other
                    // value is prefixed with its simple class name, and null prints as null.
                    sb.append(dat.toString());
                } else
                    sb.append(dat == null ? "null" : (dat.getClass().getSimpleName() + ":" + dat.toString()));
                sb.append(" ");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * set new Operation.
     * 
     * @param operation the operation to replace this operation
     */
    public void setOperation(CommandType operation) {
        // Unlike the constructor, this accepts null, after which execute and writeTo fail when
        // they switch on the operation.
        m_operation = operation;
    }

    /**
     * set a new parameter.
     * 
     * @param number where to set the new parameter.
     * @param para the new parameter
     */
    public void setParameter(int number, Object para) {
        // Replaces the element at that index in the list passed to the constructor; the index must
        // already exist, and a null list fails.
        m_parameters.set(number, para);
    }

    /**
     * get all parameters back.
     * 
     * @return all parameters as an array, or null if there are none.
     */
    public Object[] getParameters() {
        // Each call returns a new array, so changes to it do not reach the stored list; execute
        // indexes into this copy.
        return m_parameters == null ? null : m_parameters.toArray();
    }
}
