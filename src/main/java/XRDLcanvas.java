import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JPanel;

/**
 * The picture of XRDL. Each row of a156 is X, Y, Z (canvas pixels at zoom 100), d, F, theta, hidden
 * (0 shown, 1 hidden by a layer selection) and the row's number; row 0 is the origin. X points at
 * the viewer, Y runs right and Z up. Paint draws the rows in 3D or as a Laue pattern into a148, also
 * into a149 as PostScript while a150 is set, and shows a148.
 */
public class XRDLcanvas extends JPanel implements Printable
 {
 float[][] a156=new float[0][8];
 String[] a157=new String[0];
 Image a148;
 PSoutput a149;
 boolean a150=false;
 boolean a151=false;
 float a161=5f;
 int a162=100,a163=100;
 float a164;
 String a171="0 0 1";
 // where each row was drawn by the last paint, null where it was not; click orientation reads it
 float[][] shownAt=new float[0][];
 Font labelFont=new Font("Dialog",Font.PLAIN,10);
 int w,h;

 public XRDLcanvas()
 {
 addMouseListener(new MouseAdapter()
  {
  public void mousePressed(MouseEvent e)
  {
   if (XRDL.clickOrientation) pick(e.getX(),e.getY());
  }
  });
 }

 /** The shown reflection nearest to x, y becomes the viewing direction. */
 void pick(int x,int y)
 {
 int best=0;
 double bestDistance=Double.MAX_VALUE;
 for (int i=1;i<shownAt.length;i++)
 {
  if (shownAt[i]==null) continue;
  double distance=Math.hypot(shownAt[i][0]-x,shownAt[i][1]-y);
  if (distance<bestDistance) {best=i;bestDistance=distance;}
 }
 if (best==0) return;
 XRDL.clickOrientation=false;
 XRDL.infoText="";
 a171=a157[best];
 a262(new float[]{a156[best][0],a156[best][1],a156[best][2]});
 }

 /** Turns every row about X (1), Y (2) or Z (3) by deg degrees, right-handed. */
 void a197(int axis,double deg)
 {
 int p=axis%3,q=(axis+1)%3;
 double c=Math.cos(Math.toRadians(deg)),s=Math.sin(Math.toRadians(deg));
 for (float[] row:a156)
 {
  float u=row[p],v=row[q];
  row[p]=(float)(u*c-v*s);
  row[q]=(float)(u*s+v*c);
 }
 a251();
 }

 /** Turns every row so that v points along -X, so that the view looks along v. */
 void a262(float[] v)
 {
 double turnY=Math.atan2(-v[2],-v[0]);
 // v's X after the turn about Y, which leaves it in the X-Y plane
 double x=v[2]*Math.sin(turnY)+v[0]*Math.cos(turnY);
 a197(2,Math.toDegrees(turnY));
 a197(3,180-Math.toDegrees(Math.atan2(v[1],x)));
 }

 void a227()
 {
 XRDL.infoText="click on a reflection to look along it";
 }

 /** Selects the zero layer or the scanned layer, where XRDL asks for one, and repaints. */
 void a251()
 {
 if (XRDL.zeroLayer||XRDL.scanLayers)
 {
  float x0=XRDL.zeroLayer?0:a164*(XRDL.scanStep/5-1);
  for (float[] row:a156) row[6]=Math.abs(row[0]-x0)>XRDL.thickness?1:0;
 }
 repaint();
 }

 void a254()
 {
 a251();
 }

 public void paintComponent(Graphics screen)
 {
 w=Math.max(getWidth(),1);
 h=Math.max(getHeight(),1);
 BufferedImage image=new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
 Graphics g=image.getGraphics();
 g.setColor(Color.white);
 g.fillRect(0,0,w,h);
 g.setFont(labelFont);
 shownAt=new float[a156.length][];
 if (XRDL.laueMode==0) draw3D(g); else drawLaue(g);
 g.setColor(Color.black);
 g.drawString(XRDL.fileTitle,10,15);
 g.drawString("orientation "+a171,10,30);
 g.drawString(XRDL.infoText,10,h-10);
 if (a150)
 {
  a149.PSEND();
  a150=false;
 }
 a148=image;
 screen.drawImage(image,0,0,null);
 }

 void draw3D(Graphics g)
 {
 for (int i=0;i<a156.length;i++)
 {
  if (a156[i][6]!=0) continue;
  float sx=screenX(a156[i]),sy=screenY(a156[i]);
  if (i>0)
  {
   spot(g,i,sx,sy);
  }
  else
  {
   g.setColor(XRDL.highlightColor);
   g.drawOval(Math.round(sx)-4,Math.round(sy)-4,8,8);
   if (a150) a149.PSEDISC(sx-w/2f,h/2f-sy,4);
  }
 }
 if (XRDL.showBasis&&a156.length>0)
 {
  for (int k=0;k<3;k++)
  {
   if (XRDL.axisIndex[k][1]==0) continue;
   float[] from=a156[XRDL.axisIndex[k][0]],to=a156[XRDL.axisIndex[k][1]];
   g.setColor(XRDL.axisColor);
   line(g,screenX(from),screenY(from),screenX(to),screenY(to));
   text(g,"abc".charAt(k)+"*",screenX(to)+4,screenY(to)-4);
  }
 }
 }

 float screenX(float[] row)
 {
 return w/2f+row[1]*a162/100;
 }

 float screenY(float[] row)
 {
 return h/2f-row[2]*a163/100;
 }

 /** The white beam runs along -X; each shown reflection mirrors it to a spot on the film. */
 void drawLaue(Graphics g)
 {
 float distance=h/4f*a162/100;
 for (int i=1;i<a156.length;i++)
 {
  if (a156[i][6]!=0) continue;
  float[] row=a156[i];
  double length=Math.sqrt(row[0]*row[0]+row[1]*row[1]+row[2]*row[2]);
  double nx=row[0]/length,ny=row[1]/length,nz=row[2]/length;
  // s = b - 2(b.n)n with b = (-1,0,0); s.b = -sX
  double sX=-1+2*nx*nx,sY=2*nx*ny,sZ=2*nx*nz;
  if (XRDL.laueMode==1?sX<0:sX>0)
  {
   spot(g,i,(float)(w/2f+distance*sY/Math.abs(sX)),(float)(h/2f-distance*sZ/Math.abs(sX)));
  }
 }
 g.setColor(Color.black);
 line(g,w/2f-5,h/2f,w/2f+5,h/2f);
 line(g,w/2f,h/2f-5,w/2f,h/2f+5);
 }

 /** The disc of row i at sx, sy with its radius, colour and label. */
 void spot(Graphics g,int i,float sx,float sy)
 {
 float r=a161*factor(XRDL.radiusMode,i)*a162/100;
 float f=Math.max(0,Math.min(1,factor(XRDL.colorMode==5?1:XRDL.colorMode,i)));
 Color colour=XRDL.colorMode==5?Color.getHSBColor(0.8f*f,1f,1f):new Color((int)(200*(1-f)),(int)(200*(1-f)),255);
 g.setColor(colour);
 g.fillOval(Math.round(sx-r),Math.round(sy-r),Math.round(2*r),Math.round(2*r));
 shownAt[i]=new float[]{sx,sy};
 if (a150&&a151) a149.PSDISC_C(sx-w/2f,h/2f-sy,r,colour.getRed()/255f,colour.getGreen()/255f,colour.getBlue()/255f);
 if (a150&&!a151) a149.PSDISC(sx-w/2f,h/2f-sy,r,0.9f-0.7f*f);
 if (XRDL.labelMode>0)
 {
  String[] labels={null,a157[i],round(a156[i][4]),round(a156[i][3]),round(a156[i][5])};
  g.setColor(Color.black);
  text(g,labels[XRDL.labelMode],sx+r+2,sy+4);
 }
 }

 /** 0: 1; 1: d/maxD; 2: (F/maxF)^2; 3: F/maxF; 4: sqrt(F/maxF). */
 float factor(int mode,int i)
 {
 float q=a156[i][4]/XRDL.maxIntensity;
 switch (mode)
 {
  case 1: return a156[i][3]/XRDL.maxD;
  case 2: return q*q;
  case 3: return q;
  case 4: return (float)Math.sqrt(q);
  default: return 1;
 }
 }

 static String round(float v)
 {
 return String.valueOf(Math.round(v*100)/100f);
 }

 void line(Graphics g,float x1,float y1,float x2,float y2)
 {
 g.drawLine(Math.round(x1),Math.round(y1),Math.round(x2),Math.round(y2));
 if (a150) a149.PSLINE(x1-w/2f,h/2f-y1,x2-w/2f,h/2f-y2);
 }

 void text(Graphics g,String s,float x,float y)
 {
 g.drawString(s,Math.round(x),Math.round(y));
 if (a150) a149.PSTEXTOUT(x-w/2f,h/2f-y,0,s);
 }

 void a173()
 {
 PrinterJob job=PrinterJob.getPrinterJob();
 job.setPrintable(this);
 if (job.printDialog())
 {
  try
  {
   job.print();
  }
  catch (PrinterException e)
  {
   System.err.println(e.toString());
  }
 }
 }

 /** Page 0 is a148 at the page's imageable origin, scaled down where it is larger. */
 public int print(Graphics g,PageFormat page,int pageIndex)
 {
 if (pageIndex!=0) return NO_SUCH_PAGE;
 Graphics2D g2=(Graphics2D)g;
 double fit=Math.min(1,Math.min(page.getImageableWidth()/a148.getWidth(null),page.getImageableHeight()/a148.getHeight(null)));
 g2.translate(page.getImageableX(),page.getImageableY());
 g2.scale(fit,fit);
 g2.drawImage(a148,0,0,null);
 return PAGE_EXISTS;
 }
 }
