package cn.Ragnarok;

import android.graphics.Bitmap;

/**
 * Stand-in for the image-filter library's changeStyle (obfuscated as cn.Ragnarok.a.a): each style
 * the app passes is done as its plainest transform of the pixels, into a new bitmap. An unknown
 * style gives an unchanged copy.
 */
public class a
{
	/**
	 * Styles and options: 1 gray; 3 average blur (Integer mask size); 4 oil paint (Integer
	 * radius); 5 neon (Integer red, green, blue of the edges); 6 pixelate (Integer block size);
	 * 10 old photo (sepia); 11 sharpen; 12 light (Integer centre x, centre y, radius); 13 lomo
	 * (Double radius of the vignette); 14 HDR (local contrast); 15 gaussian blur (Double sigma);
	 * 16 soft glow (Double strength); 18 motion blur (Integer dx, dy of the motion).
	 */
	public static Bitmap a(Bitmap bitmap, int style, Object... options)
	{
		int w= bitmap.getWidth();
		int h= bitmap.getHeight();
		int[] p= new int[w*h];
		bitmap.getPixels(p, 0, w, 0, 0, w, h);
		int[] q= new int[p.length];
		switch (style)
		{
			case 1:
				for (int i= 0; i<p.length; i++)
				{
					int y= (299*r(p[i])+587*g(p[i])+114*b(p[i]))/1000;
					q[i]= argb(p[i], y, y, y);
				}
				break;
			case 3:
				q= blur(p, w, h, box(num(options, 0, 5).intValue()/2));
				break;
			case 4:
				oil(p, q, w, h, num(options, 0, 5).intValue());
				break;
			case 5:
				for (int y= 0; y<h; y++)
				{
					for (int x= 0; x<w; x++)
					{
						int e= Math.min(255, Math.abs(gray(p, w, h, x+1, y)-gray(p, w, h, x-1, y))+Math.abs(gray(p, w, h, x, y+1)-gray(p, w, h, x, y-1)));
						q[y*w+x]= argb(0xff000000, num(options, 0, 255).intValue()*e/255, num(options, 1, 255).intValue()*e/255, num(options, 2, 255).intValue()*e/255);
					}
				}
				break;
			case 6:
				pixelate(p, q, w, h, Math.max(1, num(options, 0, 10).intValue()));
				break;
			case 10:
				for (int i= 0; i<p.length; i++)
				{
					int r= r(p[i]), g= g(p[i]), b= b(p[i]);
					q[i]= argb(p[i], (393*r+769*g+189*b)/1000, (349*r+686*g+168*b)/1000, (272*r+534*g+131*b)/1000);
				}
				break;
			case 11:
				for (int y= 0; y<h; y++)
				{
					for (int x= 0; x<w; x++)
					{
						int c= p[y*w+x], u= at(p, w, h, x, y-1), d= at(p, w, h, x, y+1), l= at(p, w, h, x-1, y), rt= at(p, w, h, x+1, y);
						q[y*w+x]= argb(c, 5*r(c)-r(u)-r(d)-r(l)-r(rt), 5*g(c)-g(u)-g(d)-g(l)-g(rt), 5*b(c)-b(u)-b(d)-b(l)-b(rt));
					}
				}
				break;
			case 12:
			case 13:
				double cx= style==12 ? num(options, 0, w/2).doubleValue() : w/2d;
				double cy= style==12 ? num(options, 1, h/2).doubleValue() : h/2d;
				double radius= Math.max(1, num(options, style==12 ? 2 : 0, Math.max(w, h)).doubleValue());
				for (int y= 0; y<h; y++)
				{
					for (int x= 0; x<w; x++)
					{
						double d= Math.hypot(x-cx, y-cy)/radius;
						int c= p[y*w+x];
						// light: up to 150 brighter at the centre, nothing from the radius on;
						// lomo: darker towards the corners
						q[y*w+x]= style==12 ? shift(c, (int) (150*Math.max(0, 1-d))) : scale(c, Math.max(0, 1-d*d));
					}
				}
				break;
			case 14:
			{
				int[] soft= blur(p, w, h, box(Math.max(1, Math.min(w, h)/32)));
				for (int i= 0; i<p.length; i++)
				{
					q[i]= argb(p[i], 2*r(p[i])-r(soft[i]), 2*g(p[i])-g(soft[i]), 2*b(p[i])-b(soft[i]));
				}
				break;
			}
			case 15:
				q= blur(p, w, h, gauss(num(options, 0, 1).doubleValue()));
				break;
			case 16:
			{
				double k= num(options, 0, 0.5).doubleValue();
				int[] glow= blur(p, w, h, box(Math.max(1, Math.min(w, h)/50)));
				for (int i= 0; i<p.length; i++)
				{
					// screen blend of the blurred copy, weakened by k
					q[i]= argb(p[i], screen(r(p[i]), k*r(glow[i])), screen(g(p[i]), k*g(glow[i])), screen(b(p[i]), k*b(glow[i])));
				}
				break;
			}
			case 18:
				motion(p, q, w, h, num(options, 0, 10).intValue(), num(options, 1, 0).intValue());
				break;
			default:
				q= p;
		}
		return Bitmap.createBitmap(q, w, h, Bitmap.Config.ARGB_8888);
	}

	private static Number num(Object[] options, int i, Number fallback)
	{
		return options!=null && i<options.length && options[i] instanceof Number ? (Number) options[i] : fallback;
	}

	private static int r(int c)
	{
		return (c>>16)&0xff;
	}

	private static int g(int c)
	{
		return (c>>8)&0xff;
	}

	private static int b(int c)
	{
		return c&0xff;
	}

	/** The colour with c's alpha, each part clamped to 0-255. */
	private static int argb(int c, int r, int g, int b)
	{
		return (c&0xff000000)|clamp(r)<<16|clamp(g)<<8|clamp(b);
	}

	private static int clamp(int v)
	{
		return v<0 ? 0 : v>255 ? 255 : v;
	}

	/** The pixel at x, y, the edge's for points outside. */
	private static int at(int[] p, int w, int h, int x, int y)
	{
		return p[Math.min(h-1, Math.max(0, y))*w+Math.min(w-1, Math.max(0, x))];
	}

	private static int gray(int[] p, int w, int h, int x, int y)
	{
		int c= at(p, w, h, x, y);
		return (299*r(c)+587*g(c)+114*b(c))/1000;
	}

	private static int shift(int c, int add)
	{
		return argb(c, r(c)+add, g(c)+add, b(c)+add);
	}

	private static int scale(int c, double k)
	{
		return argb(c, (int) (r(c)*k), (int) (g(c)*k), (int) (b(c)*k));
	}

	private static int screen(int a, double b)
	{
		return (int) (255-(255-a)*(255-b)/255);
	}

	private static double[] box(int radius)
	{
		double[] kernel= new double[2*radius+1];
		java.util.Arrays.fill(kernel, 1d/kernel.length);
		return kernel;
	}

	private static double[] gauss(double sigma)
	{
		int radius= (int) Math.ceil(3*sigma);
		double[] kernel= new double[2*radius+1];
		double sum= 0;
		for (int i= 0; i<kernel.length; i++)
		{
			kernel[i]= Math.exp(-(i-radius)*(i-radius)/(2*sigma*sigma));
			sum+= kernel[i];
		}
		for (int i= 0; i<kernel.length; i++)
		{
			kernel[i]/= sum;
		}
		return kernel;
	}

	/** The kernel across, then down. */
	private static int[] blur(int[] p, int w, int h, double[] kernel)
	{
		return pass(pass(p, w, h, kernel, 1, 0), w, h, kernel, 0, 1);
	}

	private static int[] pass(int[] p, int w, int h, double[] kernel, int dx, int dy)
	{
		int radius= kernel.length/2;
		int[] q= new int[p.length];
		for (int y= 0; y<h; y++)
		{
			for (int x= 0; x<w; x++)
			{
				double r= 0, g= 0, b= 0;
				for (int k= -radius; k<=radius; k++)
				{
					int c= at(p, w, h, x+k*dx, y+k*dy);
					r+= kernel[k+radius]*r(c);
					g+= kernel[k+radius]*g(c);
					b+= kernel[k+radius]*b(c);
				}
				q[y*w+x]= argb(p[y*w+x], (int) Math.round(r), (int) Math.round(g), (int) Math.round(b));
			}
		}
		return q;
	}

	/** Each pixel takes the mean colour of the most common brightness (of 20 levels) around it. */
	private static void oil(int[] p, int[] q, int w, int h, int radius)
	{
		int[] levels= new int[p.length];
		for (int i= 0; i<p.length; i++)
		{
			levels[i]= (r(p[i])+g(p[i])+b(p[i]))*19/765;
		}
		int[] count= new int[20];
		int[] sum= new int[60];
		for (int y= 0; y<h; y++)
		{
			for (int x= 0; x<w; x++)
			{
				java.util.Arrays.fill(count, 0);
				java.util.Arrays.fill(sum, 0);
				int best= 0;
				int x0= Math.max(0, x-radius), x1= Math.min(w-1, x+radius);
				for (int j= Math.max(0, y-radius); j<=Math.min(h-1, y+radius); j++)
				{
					for (int i= j*w+x0; i<=j*w+x1; i++)
					{
						int level= levels[i];
						count[level]++;
						sum[3*level]+= (p[i]>>16)&0xff;
						sum[3*level+1]+= (p[i]>>8)&0xff;
						sum[3*level+2]+= p[i]&0xff;
						if (count[level]>count[best])
						{
							best= level;
						}
					}
				}
				q[y*w+x]= argb(p[y*w+x], sum[3*best]/count[best], sum[3*best+1]/count[best], sum[3*best+2]/count[best]);
			}
		}
	}

	private static void pixelate(int[] p, int[] q, int w, int h, int size)
	{
		for (int by= 0; by<h; by+= size)
		{
			for (int bx= 0; bx<w; bx+= size)
			{
				int r= 0, g= 0, b= 0, n= 0;
				for (int y= by; y<Math.min(h, by+size); y++)
				{
					for (int x= bx; x<Math.min(w, bx+size); x++, n++)
					{
						r+= r(p[y*w+x]);
						g+= g(p[y*w+x]);
						b+= b(p[y*w+x]);
					}
				}
				for (int y= by; y<Math.min(h, by+size); y++)
				{
					for (int x= bx; x<Math.min(w, bx+size); x++)
					{
						q[y*w+x]= argb(p[y*w+x], r/n, g/n, b/n);
					}
				}
			}
		}
	}

	/** Each pixel takes the mean of the points along the motion (dx, dy) from it. */
	private static void motion(int[] p, int[] q, int w, int h, int dx, int dy)
	{
		int steps= Math.max(Math.abs(dx), Math.abs(dy));
		for (int y= 0; y<h; y++)
		{
			for (int x= 0; x<w; x++)
			{
				int r= 0, g= 0, b= 0;
				for (int i= 0; i<=steps; i++)
				{
					int c= steps==0 ? p[y*w+x] : at(p, w, h, x+i*dx/steps, y+i*dy/steps);
					r+= r(c);
					g+= g(c);
					b+= b(c);
				}
				q[y*w+x]= argb(p[y*w+x], r/(steps+1), g/(steps+1), b/(steps+1));
			}
		}
	}
}
