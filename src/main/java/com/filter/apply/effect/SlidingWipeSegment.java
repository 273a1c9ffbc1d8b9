/*
 * Reveals a photo over the segment beneath it with a wipe split at a seam line, given by two
 * points in -1..1 coordinates. Up to splitPoint of the progress only a white seam line is drawn.
 * In mode 0 it grows out from a center point, and in mode 1 it slides in along an offset. After
 * that, two parallel edges move apart from the seam and LineSideFilter draws the photo between
 * them, until at splitPoint plus fadeFraction the opening spans the frame. The segment below comes
 * from the timeline stack, is drawn first on every frame, and is held from release between start
 * and end.
 */
package com.filter.apply.effect;

import android.graphics.PointF;
import android.graphics.RectF;
import com.filter.apply.gl.LineSideFilter;
import com.filter.apply.graphics.AppResources;
import com.filter.apply.render.GlCanvas;
import com.filter.apply.render.LinePaint;

public final class SlidingWipeSegment extends ImageSegment {
    /**
     * Static, so the length of the opening phase is shared by every instance. With splitPoint 0.3
     * the wipe opens between progress 0.3 and 0.7.
     */
    private static float fadeFraction = 0.4f;
    private float edgeA;
    private float edgeB;
    /**
     * Line width in pixels. It also widens the final opening so the edges end beyond the frame.
     */
    private float softness;
    public float splitPoint = 0.3f;
    private boolean initialized;
    private LinePaint paint;
    private Effect segmentBelow;
    /**
     * Largest distance from the center to either end point. In mode 0 this is the seam half-length
     * reached at the end of phase one.
     */
    private float maxRadius;
    /**
     * Distance, in intercept units, from the seam to the parallel line through the farthest corner
     * of the -1..1 square. Each edge moves this far (plus the softness margin) at full opening.
     */
    private float extent;
    private LineSideFilter shader;
    /**
     * False for a vertical seam (equal x), where slope is 0 and intercept holds the x position.
     */
    private boolean hasSlope;
    private PointF center;  // center the seam line grows from
    private int mode;  // 0: grows from the center 1: slides by the offset

    private float offset;

    private PointF start;
    private PointF end;

    // Line formula is y = kx + b
    private float slope;
    private float intercept;
    private PointF pivot;

    // seam line grows outward from the center point
    public SlidingWipeSegment(float x0, float y0, float x1, float y1, float centerX, float centerY, int duration) {
        this.shader = new LineSideFilter();
        mode  = 0;
        // Durations over 1000 get 2500 added, so 2000 becomes 4500. Anything else is fixed at
        // 3000.
        this.duration = duration > 1000 ? duration + 3000 - 500 : 3000;
        this.center = new PointF(centerX, centerY);

        // Needs center set first. End points (-1,0) and (1,0) around center (0.5,0) give max(1.5,
        // 0.5) = 1.5.
        double max = Math.max(Math.sqrt(Math.pow((x0 - centerX), 2) + Math.pow((y0 - centerY), 2)), Math.sqrt(Math.pow((x1 - centerX), 2) + Math.pow((y1 - centerY), 2)));
        this.maxRadius = (float) max;

        // mode and offset must be set before init, since computeExtent reads them.
        init(x0, y0, x1, y1);
    }

    // seam line slides in by the given offset
    public SlidingWipeSegment(float x0, float y0, float x1, float y1, float offset, int duration) {
        this.shader = new LineSideFilter();
        this.mode = 1;
        this.duration = duration > 1000 ? duration + 3000 - 500 : 3000;

        this.offset = offset;

        init(x0, y0, x1, y1);
    }

    private void init(float x0, float y0, float x1, float y1) {
        start  = new PointF(x0, y0);
        end = new PointF(x1, y1);
        pivot = new PointF();

        hasSlope = x0 != x1;

        paint = new LinePaint();
        paint.color = 0xffffffff;
        // Density 2 gives 2*5+0.5 = 10.5, truncated to 10.
        softness = (int) (AppResources.Holder.getInstance().getDensity() * 5 + 0.5f);
        paint.lineWidth = this.softness;

        this.computeLine();
        this.computeExtent();

        shader.enableBlend();
    }

    private void computeLine() {
        // A vertical seam stores its x in intercept with slope 0. The other methods test start.x
        // == end.x before reading intercept as an x.
        if (start.x == end.x) { // 水平移动
            slope = 0f;
            intercept = start.x;
            return;
        }

        if (start.y == end.y) {
            slope = 0f;
            intercept  = start.y;
            return;
        }

        // For (0,0) to (1,1): slope is 1 and intercept is (1-0)/(0-1)+1 = 0, which is b = y1 -
        // slope*x1.
        slope = (end.y - start.y) / (end.x - start.x);
        intercept = (end.y * end.x - start.y * end.x) / (start.x - end.x) + end.y;
    }

    @Override
    public final void start() {
        super.start();
        if (this.segmentBelow == null) {
            // Looked up lazily here and in draw. The segment below stays unreleasable until end.
            this.segmentBelow = timeline.stack.below(this);
        }
        if (this.segmentBelow != null) {
            this.segmentBelow.releasable = false;
        }
    }

    @Override
    public final void end() {
        super.end();
        if (this.segmentBelow != null) {
            this.segmentBelow.releasable = true;
            // Lets the segment below be freed now that this wipe no longer draws it.
            this.segmentBelow.tryRelease();
        }
    }

    @Override
    public final void draw(GlCanvas canvas, float task) {
        if (this.segmentBelow == null) {
            this.segmentBelow = timeline.stack.below(this);
        }
        if (this.segmentBelow != null) {
            // Painted first at full progress so the seam and wipe appear on top of it.
            this.segmentBelow.draw(canvas, 1.0f);
        }

        if (!prepared) {
            return;
        }

        if (this.state != null) {
            // Loads the texture during phase one as well, so drawWipe finds it loaded.
            this.state.loadTexture(canvas);
        }

        // first phase: only the seam line is drawn
        if (task <= splitPoint) {
            // Phase-one progress from 0 to 1; task 0.15 with splitPoint 0.3 gives 0.5.
            float p0 = task / splitPoint;
            if (mode == 1) {
                // The seam moves by a growing share of offset: along x for a vertical seam, along
                // y for a horizontal one, and by raising the intercept for a sloped one.
                float offset = this.offset * p0;
                float b = intercept + offset;
                float x0 = 0.0f, y0 = 0.0f, x1 = 0.0f, y1 = 0.0f;
                if (start.x == end.x) {
                    x0 = start.x + offset;
                    y0 = start.y;
                    x1 = end.x + offset;
                    y1 = end.y;
                } else if (start.y == end.y) {
                    x0 = start.x;
                    y0 = start.y + offset;
                    x1 = end.x;
                    y1 = end.y + offset;
                } else {
                    x0 = start.x;
                    y0 = slope * x0 + b;
                    x1 = end.x;
                    y1 = slope * x1 + b;
                }
                // Maps -1..1 coordinates to pixels with y flipped: x -1 goes to 0 and 1 to the
                // frame width, while y 1 goes to 0 and -1 to the frame height.
                canvas.drawLine(((x0 - 1) / 2f + 1) * frame.width(),
                        -(y0 - 1) / 2f * frame.height(),
                        ((x1 - 1) / 2f + 1) * frame.width(),
                        -(y1 - 1) / 2 * frame.height(),
                        paint
                );
            } else if (mode == 0) {
                // The half-length grows to maxRadius; p0 0.5 with maxRadius 1.5 puts each end 0.75
                // from the center.
                float distance = maxRadius * p0;
                float x0 = 0.0f, y0 = 0.0f, x1 = 0.0f, y1 = 0.0f;
                if (start.x == end.x) {
                    x0 = center.x;
                    y0 = center.y + distance;
                    x1 = center.x;
                    y1 = center.y - distance;
                } else if (start.y == end.y) {
                    x0 = center.x + distance;
                    y0 = center.y;
                    x1 = center.x - distance;
                    y1 = center.y;
                } else {
                    // cos(atan(slope)) turns the distance along the line into its x component.
                    // Each end's y is then taken from the seam line.
                    double d = Math.cos(Math.atan(slope));
                    double xOffset = distance * d;
                    x0 = center.x + (float) xOffset;
                    y0 = slope * x0 + intercept;
                    x1 = center.x - (float) xOffset;
                    y1 = slope * x1 + intercept;
                }
                canvas.drawLine(((x0 - 1) / 2f + 1) * frame.width(),
                        -(y0 - 1) / 2f * frame.height(),
                        ((x1 - 1) / 2f + 1) * frame.width(),
                        -(y1 - 1) / 2 * frame.height(),
                        paint
                );
            }
            return;
        }

        // second phase: the wipe opens from the seam towards both sides
        float hold = 0.0f;
        // Phase two lasts fadeFraction of the progress. Because hold is 0, the middle branch is
        // hit only when task equals the midpoint exactly.
        if (task <= splitPoint + fadeFraction + hold) {
            // With hold at 0, p0 is always (task-splitPoint)/fadeFraction. Example: task=0.5 gives 0.5.
            float p0 = 0.5f;
            if (task < splitPoint + fadeFraction * 0.5f) {
                p0 = (task - splitPoint) / fadeFraction;
            } else if (task <= splitPoint + fadeFraction * 0.5f + hold) {
                p0 = 0.5f;
            } else {
                p0 = (task - hold - splitPoint) / fadeFraction;
            }

            // Four line widths, divided by the shorter frame side, are added to extent so the
            // edges end beyond the farthest corner.
            float size = Math.min(frame.width(), frame.height());
            // For task 0.6: p0 = (0.6-0.3)/0.4 = 0.75, so each edge sits three quarters of the
            // full distance from the seam.
            float delta = (extent + softness * 4/size)* p0;
            // Mode 1 centers the opening on the seam's final slid position.
            float base = mode == 0 ? intercept : intercept + offset * 1;

            edgeA = base + delta;
            edgeB = base - delta;

            drawWipe(canvas);
            // Both edges are stroked with the seam paint only while the wipe is still opening.
            drawEdge(canvas, edgeA);
            drawEdge(canvas, edgeB);
        } else {
            // Fully open, whatever the last phase-2 frame left in the edges.
            float size = Math.min(frame.width(), frame.height());
            float delta = extent + softness * 4 / size;
            float base = mode == 0 ? intercept : intercept + offset;
            edgeA = base + delta;
            edgeB = base - delta;
            drawWipe(canvas);
        }
    }

    private void drawWipe(GlCanvas canvas) {
        // Nothing is drawn until a texture is loaded.
        if (this.state == null || !this.state.loadTexture(canvas)) {
            return;
        }
        // The shader is set up once the frame is non-empty, and again after each setBounds clears
        // initialized.
        if (!initialized && !frame.isEmpty()) {
            this.shader.init();
            this.shader.setRenderRect((int) frame.left, (int) frame.top, (int) frame.right, (int) frame.bottom);
            initialized = true;
        }
        if (initialized) {
            canvas.beginRawDraw();
            // Both edges share the seam slope. edgeA and edgeB are the intercepts of the two sides
            // of the opening.
            this.shader.setParams(slope, edgeA, slope, edgeB, this.hasSlope);
            this.shader.draw(this.state.texture.getTextureId(), this.state.bounds, new RectF(this.state.displayBounds),
                    frame
            );
            canvas.endRawDraw();
        }
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Makes the next drawWipe set the shader's render rect for the new frame.
        this.initialized = false;
    }

    /**
     * base replaces the seam's intercept: an x for a vertical seam, a y for a horizontal one.
     */
    private void drawEdge(GlCanvas canvas, float base) {
        float x0 = 0.0f, y0 = 0.0f, x1 = 0.0f, y1 = 0.0f;
        if (start.x == end.x) {
            x0 = base;
            y0 = start.y;
            x1 = base;
            y1 = end.y;
        } else if (start.y == end.y) {
            x0 = start.x;
            y0 = base;
            x1 = end.x;
            y1 = base;
        } else {
            // x runs from -3 to 3 so a sloped edge reaches past the -1..1 frame on both sides.
            x0 = -3f;
            y0 = slope * x0 + base;
            x1 = 3f;
            y1 = slope * x1 + base;
        }

        canvas.drawLine(((x0 - 1) / 2f + 1) * frame.width(),
                -(y0 - 1) / 2f * frame.height(),
                ((x1 - 1) / 2f + 1) * frame.width(),
                -(y1 - 1) / 2 * frame.height(),
                paint
        );
    }

    private void computeExtent() {
        if (start.x == end.x) {
            float x = 0.0f;
            if (this.mode == 0) {
                x = start.x;
            } else {
                x = start.x + offset;
            }

            // x 0.2 gives max(1.2, 0.8) = 1.2, the distance to the farther frame side.
            extent = Math.max(Math.abs(x - -1), Math.abs(1 - x));
        } else if (start.y == end.y) {
            float y = 0.0f;
            if (this.mode == 0) {
                y = start.y;
            } else {
                y = start.y + offset;
            }

            extent = Math.max(Math.abs(y - -1), Math.abs(1 - y));
        } else {
            float a = 0.0f, b = 0.0f, c = 0.0f;

            if (this.mode == 0) {
                // Line ax+by+c=0 through the two points. Mode 1 instead uses y = slope*x +
                // intercept + offset.
                a = end.y - start.y;
                b = -1 * (end.x - start.x);
                c = end.x * start.y - start.x * end.y;
            } else {
                // 斜率已知和cross 已知
                a = slope;
                b = -1;
                c = intercept + offset;
            }

            float norm = (float) Math.sqrt(a * a + b * b);

            // Distances from the corners (-1,1), (1,1), (1,-1) and (-1,-1) to the seam line.
            float d0 = Math.abs(a * (-1) + b * (1) + c) / norm;
            float d1 = Math.abs(a * (1) + b * (1) + c) / norm;
            float d2 = Math.abs(a * (1 ) + b * (-1) + c) / norm;
            float d3 = Math.abs(a * (-1) + b * (-1) + c) / norm;

            float maxD = Math.max(Math.max(Math.max(d0, d1), d2), d3);
            float corner = 0.0f;
            // Here hasSlope is true, since a vertical seam takes the first branch, so s is the
            // slope.
            float s = hasSlope ? slope : 1;
            // intercept of the parallel line through the farthest corner
            if (maxD == d0) {
                corner = 1 - s * (-1);
            } else if (maxD == d1) {
                corner = 1 - s * (1);
            } else if (maxD == d2) {
                corner = -1 - s * (1);
            } else {
                corner = -1 - s * (-1);
            }

            // Vertical distance between intercepts, in the same units as edgeA and edgeB. offset
            // is 0 in mode 0.
            extent = Math.abs(corner - (intercept + offset));
        }
    }
}
