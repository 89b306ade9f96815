package shz.core.structure;

import static java.lang.Math.PI;
import static java.lang.Math.acos;
import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import java.awt.geom.Rectangle2D;

/** 球体 */
public final class Sphere {
	/** 地球半径（米） */
	public static final double EARTH_RADIUS = 6378245;

	/**
	 * The holder class defers building the earth instance until earth() is first called.
	 */
	private static final class SphereHolder {
		private static final Sphere EARTH = new Sphere(EARTH_RADIUS);
	}
	
	private final double radius;
	public Sphere(double radius) {
		this.radius = radius;
	}
	/** 一度对应的弧度 */
	public static final double RADIAN = PI / 180;
	public static Sphere earth() {
		return SphereHolder.EARTH;
	}
	/**
	 * 计算球体表面的多边形的面积
	 * @param xs 经度
	 * @param ys 纬度
	 * @return sqrM^2
	 */
	public double area(double[] xs, double[] ys) {
		return (new Polygon(xs, ys).degreeSum() - (xs.length - 2) * PI) * radius * radius;
	}
	/**
	 * 根据两点的经纬度获取两点间的距离
	 * @param x1 点1经度
	 * @param y1 点1纬度
	 * @param x2 点2经度
	 * @param y2 点2纬度
	 * @return m
	 */
	public double distance(double x1, double y1, double x2, double y2) {
		// 半正矢公式. For two points on the equator 1° apart this is 0.017453 rad, and times 6378245
		// that is about 111,321 m; at 60° latitude 1° of longitude is about 55,660 m.
		double h = sin((y1 - y2) * RADIAN / 2) * sin((y1 - y2) * RADIAN / 2)
				+ cos(y1 * RADIAN) * cos(y2 * RADIAN) * sin((x1 - x2) * RADIAN / 2) * sin((x1 - x2) * RADIAN / 2);
		return 2 * radius * asin(sqrt(h));
	}
	/** 中国经度左侧 */
	public static final double CHINA_LONGITUDE_LEFT = 72.004;
	/** 中国经度右侧 */
	public static final double CHINA_LONGITUDE_RIGHT = 137.8347;
	/** 中国纬度下侧 */
	public static final double CHINA_LATITUDE_DOWN = 0.8293;
	/** 中国纬度上侧 */
	public static final double CHINA_LATITUDE_UP = 55.8271;
	/**
	 * 某点经纬度是否在中国边界外<br/>
	 * 经度范围：72.004~137.8347<br/>
	 * 纬度范围：0.8293~55.8271
	 * @param lon
	 * @param lat
	 * @return
	 */
	public static boolean outOfChina(double lon, double lat) {
	    return lon < CHINA_LONGITUDE_LEFT || lon > CHINA_LONGITUDE_RIGHT || lat < CHINA_LATITUDE_DOWN || lat > CHINA_LATITUDE_UP;
    }
	/**
	 * 依据根据圆心某点经纬度坐标，获取距离该点一定距离的矩形
	 * @param x 经度
	 * @param y 纬度
	 * @param distance 范围距离（要求小于赤道一圈的四分之一弧长）
	 * @param lonDifferential 经度微分，越小越精确，默认为1e-5
	 * @param latDifferential 纬度微分，越小越精确，默认为5e-6
	 * @return
	 */
	public Rectangle2D.Double rectangle(double x, double y, double distance, double lonDifferential, double latDifferential) {
		Rectangle2D.Double rectangle = new Rectangle2D.Double();
		double lon = 180.0, lonMax = lon, lonMin = 0.0, lat =  90.0, latMax = lat, latMin = 0.0;
        // This is the radius of the latitude circle through y. It shrinks to 0 at the poles, where
        // lon stays 180.
        final double r = radius * cos(y * RADIAN);
        // 二分逼近：超出距离则收缩上界，否则在精度未达到时向上逼近
        while(true) {
        	// Keeps lon where r times lon in radians is at most distance. For 111,319 m this gives
        	// lon ≈ 1° at y = 0 and about 2° at y = 60.
        	if(r * acos(cos(lon * RADIAN)) > distance) {
        		lonMax = lon;
        		lon = (lonMin + lon) / 2d;
        	}
        	else if(lonMax - lon > lonDifferential) {
        		lonMin = lon;
        		lon = (lonMax + lon) / 2d;
        	}
        	else break;
        }
        if(x - lon <= -180) {
        	rectangle.x = x - lon + 360;
        	rectangle.width = x + lon + 360 - rectangle.x;
        }
        else {
        	rectangle.x = x - lon;
        	rectangle.width = x + lon - rectangle.x;
        }
        while(true) {
        	// Uses the full radius, because arcs along a meridian do not shrink with latitude.
        	if(radius * acos(cos(lat * RADIAN)) > distance) {
        		latMax = lat;
        		lat = (latMin + lat) / 2;
        	}
        	else if(latMax - lat > latDifferential) {
        		latMin = lat;
        		lat = (latMax + lat) / 2d;
        	}
        	else break;
        }
        // The lower edge is clamped at the south pole.
        rectangle.y = Math.max(y - lat, -90D);
        rectangle.height = y + lat - rectangle.y;
        return rectangle;
	}
	/**
	 * 依据根据圆心某点经纬度坐标，获取距离该点一定距离的矩形
	 * @param x 经度
	 * @param y 纬度
	 * @param distance 范围距离（要求小于赤道一圈的四分之一弧长）
	 * @return
	 */
	public Rectangle2D.Double rectangle(double x, double y, double distance) {
		// At the equator 1e-5° is about 1.1 m of longitude and 5e-6° about 0.56 m of latitude.
		return rectangle(x, y, distance, 1e-5, 5e-6);
	}
}
