/*
 * Holds a closed polygon of longitude/latitude vertices in degrees. degreeSum treats the vertices
 * as points on a unit sphere and sums the interior angles, from which Sphere.area derives the
 * spherical area. path, rectangle and contains instead treat the same numbers as flat x/y
 * coordinates through one cached GeneralPath.
 */
package shz.core.structure;

import static java.lang.Math.PI;
import static java.lang.Math.acos;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static shz.core.structure.Sphere.RADIAN;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import shz.core.ToString;

/**
 * 多边形
 *
 */
public final class Polygon{
	private final double[] xs, ys;
	private final int n;
	private GeneralPath path;
	public Polygon(double[] xs, double[] ys) {
		this.n = xs.length;
		if(n != ys.length) throw new IllegalArgumentException(ToString.format("多边形点位数不等x:%d,y:%d", xs.length, ys.length));
		if(n < 3) throw new IllegalArgumentException("多边形点位数小于3");
		this.xs = xs;
		this.ys = ys;
	}
	/**
	 * 球面多边形内角和（弧度），球面面积 = (degreeSum() - (n - 2) * PI) * R^2<br/>
	 * @return
	 */
	public double degreeSum() {
		// Angles are split by the turn direction at each vertex: the 1 variables sum and count one
		// side, the 2 variables the other; which side is interior is decided only at the end.
		double degreeSum1 = 0, degreeSum2 = 0;
		int count1 = 0, count2 = 0;
		int i = 0, max = n - 1;
		double x1 = xs[max] * RADIAN, y1 = ys[max] * RADIAN,
			x2 = xs[i] * RADIAN, y2 = ys[i] * RADIAN,
			x3 = xs[i + 1] * RADIAN, y3 = ys[i+1] * RADIAN;
		// Each vertex becomes the unit vector (cos lat·cos lon, cos lat·sin lon, sin lat); the
		// vertex is p2, its neighbours p1 and p3.
		double a1 = cos(y1) * cos(x1), b1 = cos(y1) * sin(x1), c1 = sin(y1),
			a2 = cos(y2) * cos(x2), b2 = cos(y2) * sin(x2), c2 = sin(y2),
			a3 = cos(y3) * cos(x3), b3 = cos(y3) * sin(x3), c3 = sin(y3);
		// coe1 scales p1 so its dot product with p2 equals |p2|², putting it on the plane tangent
		// at p2; minus p2 this gives t1, the tangent direction toward the previous vertex, and t3
		// likewise toward the next.
		double v = a2 * a2 + b2 * b2 + c2 * c2,
			coe1 = v / (a2 * a1 + b2 * b1 + c2 * c1),
			at1 = coe1 * a1 - a2, bt1 = coe1 * b1 - b2, ct1 = coe1 * c1 - c2,
			coe3 = v / (a2 * a3 + b2 * b3 + c2 * c3),
			at3 = coe3 * a3 - a2, bt3 = coe3 * b3 - b2, ct3 = coe3 * c3 - c2;
		// (anl, bnl, cnl) is t3 × t1, which is parallel to p2; dividing by the first nonzero
		// component of p2 shows whether it points along p2 or against it.
		double 
			anl = bt3 * ct1 - ct3 * bt1,
			bnl = ct3 * at1 - at3 * ct1, 
			cnl = at3 * bt1 - bt3 * at1;
		double degree = acos((at3 * at1 + bt3 * bt1 + ct3 * ct1) / (sqrt(at3 * at3 + bt3 * bt3 + ct3 * ct3) * sqrt(at1 * at1 + bt1 * bt1 + ct1 * ct1)));
		if((a2 != 0 ? anl / a2 : b2 != 0 ? bnl / b2 : cnl / c2) > 0) {
			degreeSum1 += degree;
			count1++;
		}
		else {
			degreeSum2 += degree;
			count2++;
		}
		// Vertex 0 used vertex n-1 as predecessor; this loop covers 1..n-2, and the block after it
		// the last vertex, whose successor wraps to index 0.
		for(++i; i < max; ++i) {
			x1 = xs[i - 1] * RADIAN; y1 = ys[i - 1] * RADIAN;
			x2 = xs[i] * RADIAN; y2 = ys[i] * RADIAN;
			x3 = xs[i + 1] * RADIAN; y3 = ys[i+1] * RADIAN;
			a1 = cos(y1) * cos(x1); b1 = cos(y1) * sin(x1); c1 = sin(y1);
			a2 = cos(y2) * cos(x2); b2 = cos(y2) * sin(x2); c2 = sin(y2);
			a3 = cos(y3) * cos(x3); b3 = cos(y3) * sin(x3); c3 = sin(y3);
			v = a2 * a2 + b2 * b2 + c2 * c2;
			coe1 = v / (a2 * a1 + b2 * b1 + c2 * c1);
			at1 = coe1 * a1 - a2; bt1 = coe1 * b1 - b2; ct1 = coe1 * c1 - c2;
			coe3 = v / (a2 * a3 + b2 * b3 + c2 * c3);
			at3 = coe3 * a3 - a2; bt3 = coe3 * b3 - b2; ct3 = coe3 * c3 - c2;
			anl = bt3 * ct1 - ct3 * bt1;
			bnl = ct3 * at1 - at3 * ct1; 
			cnl = at3 * bt1 - bt3 * at1;
			degree = acos((at3 * at1 + bt3 * bt1 + ct3 * ct1) / (sqrt(at3 * at3 + bt3 * bt3 + ct3 * ct3) * sqrt(at1 * at1 + bt1 * bt1 + ct1 * ct1)));
			if((a2 != 0 ? anl / a2 : b2 != 0 ? bnl / b2 : cnl / c2) > 0) {
				degreeSum1 += degree;
				count1++;
			}
			else {
				degreeSum2 += degree;
				count2++;
			}
		}
		x1 = xs[i - 1] * RADIAN; y1 = ys[i - 1] * RADIAN;
		x2 = xs[i] * RADIAN; y2 = ys[i] * RADIAN;
		x3 = xs[0] * RADIAN; y3 = ys[0] * RADIAN;
		a1 = cos(y1) * cos(x1); b1 = cos(y1) * sin(x1); c1 = sin(y1);
		a2 = cos(y2) * cos(x2); b2 = cos(y2) * sin(x2); c2 = sin(y2);
		a3 = cos(y3) * cos(x3); b3 = cos(y3) * sin(x3); c3 = sin(y3);
		v = a2 * a2 + b2 * b2 + c2 * c2;
		coe1 = v / (a2 * a1 + b2 * b1 + c2 * c1);
		at1 = coe1 * a1 - a2; bt1 = coe1 * b1 - b2; ct1 = coe1 * c1 - c2;
		coe3 = v / (a2 * a3 + b2 * b3 + c2 * c3);
		at3 = coe3 * a3 - a2; bt3 = coe3 * b3 - b2; ct3 = coe3 * c3 - c2;
		anl = bt3 * ct1 - ct3 * bt1;
		bnl = ct3 * at1 - at3 * ct1; 
		cnl = at3 * bt1 - bt3 * at1;
		degree = acos((at3 * at1 + bt3 * bt1 + ct3 * ct1) / (sqrt(at3 * at3 + bt3 * bt3 + ct3 * ct3) * sqrt(at1 * at1 + bt1 * bt1 + ct1 * ct1)));
		if((a2 != 0 ? anl / a2 : b2 != 0 ? bnl / b2 : cnl / c2) > 0) {
			degreeSum1 += degree;
			count1++;
		}
		else {
			degreeSum2 += degree;
			count2++;
		}
		// tempSum1 takes group 1 as interior angles and group 2 as reflex (2π − angle); tempSum2
		// does the reverse. The sum below (n−2)π + 1 wins, the larger group tried first. Example:
		// four angles of about π/2, all in group 1, give tempSum1 ≈ 2π and tempSum2 ≈ 6π; the
		// bound 2π + 1 picks 2π.
		final double
			tempSum1 = degreeSum1 + (2 * PI * count2 - degreeSum2),
			tempSum2 = 2 * PI * count1 - degreeSum1 + degreeSum2;
		if(degreeSum1 > degreeSum2) return tempSum1 < (xs.length - 2) * PI + 1 ? tempSum1 : tempSum2;
		return tempSum2 < (xs.length - 2) * PI + 1 ? tempSum2 : tempSum1;
	}
	public GeneralPath path() {
		if(path != null) return path;
		// Built once and cached; raw lon/lat serve as planar coordinates under the non-zero
		// winding rule, and rectangle and contains reuse it.
		path = new GeneralPath(GeneralPath.WIND_NON_ZERO, n);
		path.moveTo(xs[0], ys[0]);
		for(int i = 1; i < n; i++) path.lineTo(xs[i], ys[i]);
		path.lineTo(xs[0], ys[0]);
		path.closePath();
		return path;
	}
	public Rectangle2D rectangle() {
		return path().getBounds2D();
	}
	public boolean contains(double x, double y) {
		return path().contains(x, y);
	}
}
