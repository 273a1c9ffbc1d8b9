/*
 * Reveals this segment's image over the effect beneath it in the timeline stack, in two phases
 * chosen by progress. Points live in a normalised square from -1 to 1, mapped to pixels by
 * (1+(x-1)/2)*width and -(y-1)/2*height, so x=-1 is the left edge and y=1 the top. Up to
 * splitPoint a white line either grows from center (mode 0) or slides by offset (mode 1). After
 * that, two parallel edges open around the line while LineSideFilter draws the image between them.
 * The segment beneath is kept from release while this one runs and is drawn first on every frame.
 */
package com.filter.apply.effect;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.filter.apply.gl.LineSideFilter;
import com.filter.apply.graphics.AppResources;
import com.filter.apply.render.GlCanvas;
import com.filter.apply.render.LinePaint;

/**
 * Scrolling inserts image rendering
 * 
 */
public final class ExpandingWipeSegment extends ImageSegment {

	
	/**
	 * Fraction of progress spent on the line phase; the opening phase then spans fadeFraction plus
	 * 0.3 more.
	 */
	public float splitPoint = 0.3f;
	
	
	private Effect segmentBelow;
	
	private PointF start;
	private PointF end;

	private PointF center;

	
	private float maxRadius;
	

	private float offset = 0;
	
	private boolean hasSlope;
	private float slope;
	private float intercept;
	
	
	private float extent;
	
	private float softness;
	
	private LinePaint edge;
	private float edgeA;
	private float edgeB;
	
	private boolean initialized;
	
	private LineSideFilter shader = new LineSideFilter();
	
	private int mode = 0;
	
	private static float fadeFraction = 0.4f;
	
	/**
	 * Mode 0 constructor; a duration above 1000 becomes 2500 plus it, so 2000 gives 4500, and
	 * anything else gives 3000. maxRadius is the distance from center to the farther endpoint.
	 */
	public ExpandingWipeSegment(float x1, float y1, float x2, float y2, float cx, float cy,int duration) {
		if(duration>1000) {
			this.duration = 3000 +duration-500;
		}else {
			this.duration = 3000;
		}
		this.mode  = 0;
		
		this.center = new PointF(cx,cy);
		this.maxRadius = (float) Math.max(Math.sqrt(Math.pow(x1-cx, 2) + Math.pow(y1 - cy,2)), Math.sqrt(Math.pow(x2-cx, 2)+Math.pow(y2 - cy, 2)));
		
		setPoints(x1, y1, x2, y2);
	}
	
	/**
	 * Mode 1 constructor, with the same duration rule; offset is how far the line slides during
	 * the first phase.
	 */
	public ExpandingWipeSegment(float x1, float y1, float x2, float y2, float offset,int duration) {
		if(duration>1000) {
			this.duration = 3000 +duration-500;
		}else {
			this.duration = 3000;
		}
		this.mode  = 1;
		this.offset = offset;
		setPoints(x1, y1, x2, y2);
	}

	
	private void setPoints(float x1,float y1,float x2,float y2) {
		this.start = new PointF(x1, y1);
		this.end   = new PointF(x2, y2);
		this.pivot = new PointF();
		// False only for a vertical line, which the shader is told through setParams.
		this.hasSlope = x1 != x2;
		
		this.edge = new LinePaint();
		edge.color = Color.WHITE;

		// Five density units rounded to pixels; this sets the edge line width and widens the
		// opening in draw().
		softness = (int) (5 * AppResources.Holder.getInstance().getDensity() + 0.5f);
		edge.lineWidth = softness;
		
		computeLine();
		computeExtent();
		shader.enableBlend();
		
		
	}
	
	/**
	 * For a vertical line intercept holds its x, and for a horizontal one its y; otherwise y =
	 * slope*x + intercept. For example, (0,1) to (1,3) gives slope 2 and intercept (3-1)/(0-1)+3 =
	 * 1.
	 */
	private void computeLine() {
		if(start.x == end.x) {
			
			slope = 0f;
			intercept = start.x;
		}else if(start.y == end.y) {
			slope = 0f;
			intercept = start.y;
		}else {
			slope = (end.y - start.y)/(end.x - start.x);
			intercept = (end.y * end.x - start.y * end.x)/(start.x - end.x) + end.y;
		}
	}
	
	private PointF pivot;
	
	/**
	 * The segment below is looked up once and marked unreleasable, so its content remains while
	 * this segment draws it underneath.
	 */
	@Override
	public void start() {
		super.start();
		if(segmentBelow == null) {
			segmentBelow = timeline.stack.below(this);
		}
		if(segmentBelow != null) 
			segmentBelow.releasable = false;
	}

	/**
	 * Gives back release permission to the segment below and releases it now if nothing else holds
	 * it.
	 */
	@Override
	public final void end() {
		super.end();
		if(segmentBelow != null) {
			segmentBelow.releasable = true;
			segmentBelow.tryRelease();
		}
	}

	@Override
	public void draw(GlCanvas c,float task) {
		
		// The segment below is drawn at full progress first, even before this one is prepared.
		if(segmentBelow==null) segmentBelow = timeline.stack.below(this);
		if(segmentBelow != null) {
			segmentBelow.draw(c, 1);
		}
		
		if(!prepared)return;

		if(state!=null) {
			state.loadTexture(c);
		}

		if(task <= splitPoint) {
			// Rescales the first phase to 0..1: with splitPoint 0.3, a progress of 0.15 becomes
			// 0.5.
			task = task / splitPoint;

			if(mode == 1) {
				// The line shifts by offset*task: in x for a vertical line, in y for a horizontal
				// one, and through the intercept for a sloped one.
				float yOffset = intercept + offset*task;
				float x1 ;
				float y1 ;
				float x2 ;
				float y2 ;
				if(start.x == end.x) {
					x1 =  start.x+ offset*task;
					x2 =  end.x+ offset*task;

					y1 = start.y;
					y2 = end.y;
				}else if(start.y == end.y) {
					x1 = start.x;
					x2 = end.x;

					y1 = start.y + offset*task;
					y2 = end.y+ offset*task;
				}else {
					x1 = start.x;
					y1 = slope * x1 + yOffset;
					x2 = end.x;
					y2 = slope * x2 + yOffset;
				}
				c.drawLine(
						 (1f + (x1 -1f)/2 )*frame.width(),
						 -(y1-1)/2*frame.height(),
						(1f + (x2 -1f)/2 )*frame.width(),
						 -(y2 -1)/2*frame.height(),
						edge);
			}else if(mode == 0) {
				float x1,x2,y1,y2;
				// The half-length grows to maxRadius, and the x spread task*cos(atan(slope)) puts
				// each end a distance task along the line from the point at center.x.
				task = maxRadius * task;
				if(start.x == end.x) {
					x1 = center.x;
					x2 = center.x;
					
					y1 = center.y + task;
					y2 = center.y - task;
				}else if(start.y == end.y) {
					x1 = center.x + task;
					x2 = center.x - task;
					
					y1 = center.y;
					y2 = center.y;
				}else {
					x1 = center.x + (float) (task*Math.cos(Math.atan(slope)));
					y1 = intercept + slope * x1;
					
					x2 = center.x - (float) (task*Math.cos(Math.atan(slope)));
					y2 = intercept + slope * x2;
				}
				
				c.drawLine(
						 (1f + (x1 -1f)/2 )*frame.width(),
						 -(y1-1)/2*frame.height(),
						(1f + (x2 -1f)/2 )*frame.width(),
						 -(y2 -1)/2*frame.height(),
						edge);
			}
		}else if(task <= splitPoint + fadeFraction + 0.3f) {
			float opening = 0.5f;
			if(task < splitPoint + fadeFraction * 0.5f) {
				opening = (task - splitPoint) / fadeFraction ;
			}else if(!(task <= splitPoint + fadeFraction * 0.5f + 0.3f)) {
				opening = (task - 0.3f - splitPoint) / fadeFraction;
			}

			float size = Math.min(frame.width(), frame.height());
			// softness*4/size converts the pixel width into normalised units so the edges clear
			// the surface fully.
			float delta = (extent + softness * 4f / size) * opening;
			

			float yOffset;
			// Mode 0 opens around the original line, and mode 1 around the line at the full slide
			// offset where the first phase ended.
			if(mode == 0) {
				yOffset = intercept;
			}else {
				yOffset = intercept + this.offset *1;
			}
			
			// edgeA and edgeB are intercepts, or x values for a vertical line, that drawWipe
			// passes to the shader. They must be set before it runs, and the final branch reuses
			// the last values stored here.
			edgeA = yOffset + delta;
			edgeB = yOffset - delta ;
			
			drawWipe(c);
			drawEdge(c, edgeA);
			drawEdge(c, edgeB);
		}else {
			drawWipe(c);
		}
		

	}
	
	/**
	 * Returns early without a texture. The shader is initialised the first time the frame is
	 * non-empty, and again after setBounds resets initialized.
	 */
	private void drawWipe(GlCanvas c) {
		if(state == null) return;
		if(!state.loadTexture(c))return;
		if(!initialized && !frame.isEmpty()) {
			shader.init();
			shader.setRenderRect((int) frame.left, (int) frame.top, (int) frame.right ,(int) frame.bottom );
			initialized = true;
		}
		if(!initialized)return;
		// Raw drawing is bracketed so the shader can draw directly between canvas operations.
		c.beginRawDraw();
		shader.setParams(slope, edgeA, slope,edgeB , hasSlope);
		shader.draw(state.texture.getTextureId(), state.bounds, new RectF(state.displayBounds),frame);
		c.endRawDraw();
		
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		initialized = false;
	}
	
	/**
	 * yOffset is an x value for a vertical line and a y value otherwise. Sloped lines are drawn
	 * from x -3 to 3, well past the -1..1 square, so their ends fall off screen.
	 */
	private void drawEdge(GlCanvas c,float yOffset) {

		float x1 ;
		float y1 ;
		float x2 ;
		float y2 ;
		if(start.x == end.x) {
			x1 =  yOffset;
			x2 = yOffset;
			
			y1 = start.y;
			y2 = end.y;
		}else if(start.y == end.y) {
			x1 = start.x;
			x2 = end.x;
			
			y1 = yOffset;
			y2 = yOffset;
		}else {
			x1 = -3;
			y1 = slope * x1 + yOffset;
			x2 = 3;
			y2 = slope * x2 + yOffset;
		}

		c.drawLine(
				 (1f + (x1 -1f)/2 )*frame.width(),
				 -(y1-1)/2*frame.height(),
				(1f + (x2 -1f)/2 )*frame.width(),
				 -(y2 -1)/2*frame.height(),
				edge);
	}

	
	/**
	 * Sets how far each edge must travel to uncover the whole square, with w and h as its half
	 * sizes. An axis line at 0.2 gives max(1.2, 0.8) = 1.2.
	 */
	private void computeExtent() {
		float w = 1,h = 1;
		float extent = 0;
		if(start.x == end.x) {
			float x;
			if(mode==0)
				x = start.x;
			else
				x = start.x+offset;
			extent = Math.max(Math.abs(-w-x), Math.abs(w-x));
			this.extent = extent;
		}else if(start.y == end.y) {
			float y;
			if(mode==0)
				y = start.y;
			else
				y = start.y + offset;
			extent = Math.max(Math.abs(-h-y), Math.abs(h-y));
			this.extent = extent;
		}else {
			float A,B,C;
			if(mode==0) {
				A = end.y - start.y;
				B =  start.x - end.x;
				C =  end.x * start.y - start.x * end.y;
			}else {
				A = slope;
				B = -1;
				C = intercept+offset;
			}

			// delta1 to delta4 are the distances from the corners (-w,h), (w,h), (w,-h) and
			// (-w,-h) to the line Ax+By+C=0.
			float divisor = (float) Math.sqrt(A*A+B*B);

			float delta1 = Math.abs(A*(-w)+h*B+C)/divisor;
			float delta2 = Math.abs(A*(w)+h*B+C)/divisor;
			
			float delta3 = Math.abs(A*(w)-h*B+C)/divisor;
			
			float delta4 = Math.abs(A*(-w)-h*B+C)/divisor;

			float max  = Math.max(Math.max(Math.max(delta1,delta2),delta3),delta4);

			// intercept of the line through the corner farthest from the split line
			float k = hasSlope ? slope : 1;
			float corner;
			if (max == delta1) {
				corner = h - k * -w;
			} else if (max == delta2) {
				corner = h - k * w;
			}else if(max == delta3) {
				corner = -h - k * w;
			}else {
				corner = -h - k * -w;
			}
			// Measured as an intercept difference, not a perpendicular distance. For the line y=x
			// in mode 0, delta1 is largest, corner = 1+1 = 2, and extent is 2.
			this.extent = Math.abs(corner - (intercept + offset));
		}
		

		
	}
	
}
