/*
 * Loads a reflection list (a wavelength line, a cell line, a title line, then h k l rows ending at
 * 0 0 0) into the canvas's shared row arrays, and runs the Swing window that displays it. loadFile
 * counts the rows with countReflections, sizes a156 and a157, builds the cell matrix and its
 * inverse, turns each h k l into a Cartesian point with transformVector, fills in spacing and
 * theta when the file omits them, then scales the points with rescale and fitToScreen. Display
 * modes, extents, sliders and the row arrays are static fields shared with the canvas. Menu
 * commands and sliders set those fields, then repaint or call a canvas method. loadFile must run
 * before READ_AGAIN or any orientation, because the matrices, wavelength and axisIndex are set
 * there.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class XRDL extends JFrame implements ActionListener
 {
ExampleFileFilter xrdFilter;
FileFilter noFilter;
JFileChooser fileChooser;
/**
 * Pi divided by 180; dividing a radian value by it gives degrees, as the theta column does.
 */
float degToRad=0.0174532925f;
Font boldFont   = new Font("Dialog", Font.BOLD,  12);
Font plainFont  = new Font("Dialog", Font.PLAIN, 12);
Font smallFont  = new Font("Dialog", Font.PLAIN, 10);
JPanel sliderPanel;
JPanel orientPanel;
/**
 * Holds the last orientation direction, replaced by the vector transformVector returns.
 */
float[] orientation=new float[3];
JButton orientButton;
JTextField orientField;
JComboBox orientTypeBox;
JComboBox modeBox;
private  float wavelength;
/**
 * Rows are the cell edges a, b, c in Cartesian coordinates, set by buildTransform;
 * transformInverse is its inverse.
 */
static  float [][]transform;
static  float [][]transformInverse;
static boolean standalone=false;
/**
 * Allocated with ten rows in loadFile; rows 0 to 2 hold, in column 1, the a156 row index of the
 * chosen h00, 0k0 and 00l reflection, and column 0 is set to 0.
 */
static int [][]axisIndex;
static JSlider scanSlider;
static JSlider zoomSlider;
static JSlider radiusSlider;
static JSlider thicknessSlider;
static Color axisColor=Color.black;
static Color highlightColor=Color.cyan;
/**
 * Indices 0 to 5 receive a, b, c, alpha, beta, gamma from the file's second line; the angles go
 * straight into sin and cos.
 */
static float [] cellParams=new float[7];
static float maxIntensity;
static float minIntensity;
static String infoText="";
/**
 * "#" marks that no file path was given; buildUi loads a file only when the path differs from it.
 */
static String xrd_file="#";
/**
 * Starting directory for the open dialog, resolved relative to the working directory.
 */
static String xrd_path="XRD";
static String loadedPath;
/**
 * Both counts include row 0, the origin, so they equal the number of reflections plus one.
 */
static int nread;
static int reflectionCount=0;
static int dimensionCount=3;
static float scale;
static boolean fileLoaded=false;
static boolean zeroLayer=false;
static boolean scanLayers=false;
static boolean clickOrientation=false;
static boolean showBasis=true;
static boolean showSliders=false;
/**
 * Starting extents; both loaders reset them to plus and minus 999 before tracking the real ranges.
 */
static float maxX=0.0f;
static float minX=9999.f;
static float maxY=0.0f;
static float minY=9999.f;
static float maxZ=0.0f;
static float minZ=9999.f;
static float scanStep=0.0f;
static XRDLcanvas canvas=new XRDLcanvas();
/**
 * Defaults 0, 3 and 4 match the menu choices "no labels", "rad ~ F" and "col ~ SQRT(F)".
 */
static byte labelMode=0;
static byte radiusMode=3;
static byte colorMode=4;
/**
 * Starts at 5, the same value the thickness slider starts at.
 */
static int thickness=5;
static float maxD;
static int laueMode=0; //0=3D; 1=Laue-forward; 2=Laue-backward
static String fileTitle="";

/**
 * Uses whatever xrd_file already holds, which main may have set before construction.
 */
public XRDL()
{
buildUi();
}

public XRDL(String s)
{
xrd_file=s;
buildUi();
}

/**
 * An empty literal adds a separator; any other text becomes an item whose action command, its own
 * text, is handled by actionPerformed.
 */
void AddMenuItem(JMenu pm,String txt)
{
 if (txt=="")
 {
 pm.addSeparator();
 }
 else
 {
 JMenuItem mi = new JMenuItem(txt);
 mi.addActionListener(this);
 mi.setFont(plainFont);
 pm.add(mi);
 }
}

/**
 * Adds a disabled bold item that serves as a heading inside a menu.
 */
void AddMenuLabel(JMenu pm,String txt)
{
 if (txt=="")
 {
 pm.addSeparator();
 }
 else
 {
 JMenuItem mi = new JMenuItem(txt);
 mi.setEnabled(false);
 mi.setFont(boldFont);
 pm.add(mi);
 }
}


/**
 * Rebuilds the rows from the file so that they hold unscaled coordinates again before rescale
 * multiplies them. It uses the matrices, wavelength, axisIndex and arrays loadFile left behind, so
 * it must follow a loadFile. Intensity and spacing extents are not reset here, so they only grow.
 */
public void READ_AGAIN(int ip)
{
int inew=0;
String s;
float []vkart;
StringTokenizer st;
boolean finished=false;
minX=999.0f;minY=999.0f; minZ=999.0f;
maxX=-999.0f;maxY=-999.0f;maxZ=-999.0f;
BufferedReader dis;
BufferedInputStream bis=null;
try
{
 bis=new BufferedInputStream(new FileInputStream(xrd_file));
 dis = new BufferedReader(new InputStreamReader(bis));
 // Skips the three header lines; the wavelength, cell and title from loadFile stay in use.
 s=dis.readLine();
 s=dis.readLine();
 s=dis.readLine();

      canvas.a156[0][0]=0.0f;  //origin
      canvas.a156[0][1]=0.0f;
      canvas.a156[0][2]=0.0f;
      canvas.a156[0][4]=1.0f;
      canvas.a156[0][3]=1.0f;
      canvas.a156[0][5]=1.0f;
      canvas.a156[0][6]=0.0f;
      canvas.a156[0][7]=0.0f;
      canvas.a157[0]="origin";
 while (!finished)
 {  s=dis.readLine();
    // At end of file readLine returns null and the StringTokenizer constructor throws, so a list
    // with no 0 0 0 row ends through the Throwable catch.
    st=new StringTokenizer(s);
    int h=(int)Float.parseFloat(st.nextToken());
    int k=(int)Float.parseFloat(st.nextToken());
    int l=(int)Float.parseFloat(st.nextToken());
    if (h!=0||k!=0||l!=0)
    {
     // Same row layout as loadFile fills: columns 0 to 2 point, 3 spacing, 4 intensity, 5 theta, 6
     // cleared, 7 row index.
     vkart=transformVector(h,k,l,false);
     inew++;
     canvas.a156[inew][0]=vkart[0];
     canvas.a156[inew][1]=vkart[1];
     canvas.a156[inew][2]=vkart[2];
     canvas.a156[inew][4]=Float.parseFloat(st.nextToken());
     if (st.hasMoreTokens())
     {
     canvas.a156[inew][3]=Float.parseFloat(st.nextToken());
     }
     else
     {
     canvas.a156[inew][3]=dSpacing(h,k,l);
     }
     if (st.hasMoreTokens())
     {
     canvas.a156[inew][5]=Float.parseFloat(st.nextToken());
     }
     else
     {
     canvas.a156[inew][5]=(float)(asinD(wavelength/2/canvas.a156[inew][3])/degToRad);
     }
     canvas.a156[inew][6]=0.0f;
     canvas.a156[inew][7]=inew;
     canvas.a157[inew]=Integer.toString(h)+" "+Integer.toString(k)+" "+Integer.toString(l);

     if (canvas.a156[inew][0]<minX)  {minX=canvas.a156[inew][0];}
     if (canvas.a156[inew][0]>maxX)  {maxX=canvas.a156[inew][0];}
     if (canvas.a156[inew][1]<minY)  {minY=canvas.a156[inew][1];}
     if (canvas.a156[inew][1]>maxY)  {maxY=canvas.a156[inew][1];}
     if (canvas.a156[inew][2]<minZ)  {minZ=canvas.a156[inew][2];}
     if (canvas.a156[inew][2]>maxZ)  {maxZ=canvas.a156[inew][2];}
     if (canvas.a156[inew][4]>maxIntensity) {maxIntensity=canvas.a156[inew][4];}
     if (canvas.a156[inew][4]<minIntensity) {minIntensity=canvas.a156[inew][4];}
     if (canvas.a156[inew][3]>maxD) {maxD=canvas.a156[inew][3];}

     // The first positive point on each axis is taken, but a later 1 0 0, 0 1 0 or 0 0 1 overrides
     // it; rows already set are kept, since column 1 is no longer 0.
     if ((h>0)&&(k==0)&&(l==0)&&(axisIndex[0][1]==0)) {axisIndex[0][0]=0;axisIndex[0][1]=inew;}
     if ((h==0)&&(k>0)&&(l==0)&&(axisIndex[1][1]==0)) {axisIndex[1][0]=0;axisIndex[1][1]=inew;}
     if ((h==0)&&(k==0)&&(l>0)&&(axisIndex[2][1]==0)) {axisIndex[2][0]=0;axisIndex[2][1]=inew;}
     if ((h==1)&&(k==0)&&(l==0)) {axisIndex[0][0]=0;axisIndex[0][1]=inew;}
     if ((h==0)&&(k==1)&&(l==0)) {axisIndex[1][0]=0;axisIndex[1][1]=inew;}
     if ((h==0)&&(k==0)&&(l==1)) {axisIndex[2][0]=0;axisIndex[2][1]=inew;}
    }
    else
    {
     break;
    }

 }//while

 }//try
   catch(EOFException em) {  }
   catch(IOException em)  {  }
   catch(Throwable em)  {  }
   finally { try { if (bis!=null) bis.close(); } catch(IOException em) {} }

canvas.a164=maxX;
// Safe to scale here because every row was just overwritten with unscaled values.
rescale();
}

/**
 * Places c along z, b in the y-z plane at angle alpha from c, and a from beta and gamma, using the
 * row components a cos beta, a(cos gamma - cos alpha cos beta)/sin alpha, and the remaining length
 * for x. Example: a=b=c=4 with all angles pi/2 gives roughly the diagonal 4, 4, 4, so the inverse
 * is roughly 0.25 on the diagonal.
 */
void buildTransform()
{
float a,b,c,alla,allb,allg;
float [] vkart=new float[3];

transform=new float[3][3];
transformInverse=new float[3][3];


a=cellParams[0];b=cellParams[1];c=cellParams[2];
alla=cellParams[3];  //alpha
allb=cellParams[4];  //beta
allg=cellParams[5];  //gamma
transform[0][0]=sqrtF( a*a*(  sinF(allb)*sinF(allb)  -  (cosF(allg)-cosF(alla)*cosF(allb))*(cosF(allg)-cosF(alla)*cosF(allb))/(sinF(alla)*sinF(alla)) ));
transform[0][1]=(a*cosF(allg)-a*cosF(alla)*cosF(allb))/sinF(alla);
transform[0][2]=a*cosF( allb);

transform[1][0]=0.0f;
transform[1][1]=b*sinF(alla);
transform[1][2]=b*cosF(alla);

transform[2][0]=transform[2][1]=0.0f;
transform[2][2]=c;

for (int i=0;i<3;i++)
       {for (int j=0;j<3;j++)
              {  transformInverse[i][j]=transform[i][j]; }
       }
// invertMatrix overwrites its argument, so it works on a copy. With rhsCount 0, vkart is never touched.
invertMatrix(transformInverse,3,3,vkart,0);

}

/**
 * With direct true, returns u·a + v·b + w·c using transform's rows. Otherwise returns
 * transformInverse times (h, k, l); each inverse column dots to 1 with one cell row and 0 with the
 * others, so this is h a* + k b* + l c*. Example: the cubic cell with a=4 maps 1 0 0 to (0.25, 0,
 * 0), whose length 0.25 is 1/d.
 */
float[] transformVector(float h,float k,float l,boolean direct)
{
 int i,j;

   float[] a1={h,k,l};
   float[] a2={0,0,0};
   if (!direct)
   {
    for( i = 0; i < 3; i++ )
    {
     for( j = 0; j < 3; j++ )
     {
      a2[i] += transformInverse[i][j]*a1[j];
     }
    }
   }
   else
   {
    for( i = 0; i < 3; i++ )
    {
     for( j = 0; j < 3; j++ )
     {
      a2[i] += transform[j][i]*a1[j];
     }
    }
   }
 return a2;
}

/**
 * The general triclinic 1/d² expression in a, b, c and the three angles, inverted and
 * square-rooted. Example: a=b=c=4 with angles pi/2 gives 256/4096 = 1/16 for 1 0 0, so d=4; 1 1 0
 * gives 1/8, so d is about 2.83.
 */
float dSpacing(int h,int k,int l)
{
float d;
d=(float)(1.0/Math.sqrt((sqr(cellParams[1]*cellParams[2])*sqr(Math.sin(cellParams[3]))*h*h
             +sqr(cellParams[2]*cellParams[0])*sqr(Math.sin(cellParams[4]))*k*k
             +sqr(cellParams[0]*cellParams[1])*sqr(Math.sin(cellParams[5]))*l*l
             +2*cellParams[0]*cellParams[1]*cellParams[2]*cellParams[2]*(Math.cos(cellParams[3])*Math.cos(cellParams[4])-Math.cos(cellParams[5]))*h*k
             +2*cellParams[0]*cellParams[1]*cellParams[1]*cellParams[2]*(Math.cos(cellParams[3])*Math.cos(cellParams[5])-Math.cos(cellParams[4]))*h*l
             +2*cellParams[0]*cellParams[0]*cellParams[1]*cellParams[2]*(Math.cos(cellParams[4])*Math.cos(cellParams[5])-Math.cos(cellParams[3]))*k*l)
              /sqr(cellParams[0]*cellParams[1]*cellParams[2])/
              (1-sqr(Math.cos(cellParams[3]))-sqr(Math.cos(cellParams[4]))-sqr(Math.cos(cellParams[5]))+2*Math.cos(cellParams[3])*Math.cos(cellParams[4])*Math.cos(cellParams[5]))));
return d;
}

/**
 * Parses only h k l on each line, so the count is the number of lines before 0 0 0, end of file or
 * the first unreadable line.
 */
int countReflections(String pxrd)
{
int inew=1;
String s;
boolean finished=false;
BufferedReader dis;
BufferedInputStream bis=null;
try
{
 bis=new BufferedInputStream(new FileInputStream(pxrd));
 dis = new BufferedReader(new InputStreamReader(bis));
 s=dis.readLine();
 s=dis.readLine();
 s=dis.readLine();
 while (!finished)
 {  s=dis.readLine();
    StringTokenizer st=new StringTokenizer(s);
    int h=(int)Float.parseFloat(st.nextToken());
    int k=(int)Float.parseFloat(st.nextToken());
    int l=(int)Float.parseFloat(st.nextToken());
    if (h==0&&k==0&&l==0)
    {
    finished=true;
    }
    else
    {
    inew++;
    }
 };//while
 bis.close();
}//try
 catch(EOFException em) {  }
 catch(IOException em)  {  }
 catch(Throwable em)  {  }
  finally { try { if (bis!=null) bis.close(); } catch(IOException em) {} }
System.out.println("nref="+(inew-1));
// The number of reflections plus one, which leaves row 0 for the origin, whether or not a 0 0 0
// line ends the list.
return inew;
}

/**
 * Every stored extent, the modes, the title and the cell are reset before reading, so a second
 * load does not mix in the previous file. The count from countReflections sizes both arrays before
 * the second pass fills them.
 */
public void loadFile(String pxrd)
{
int i;
int inew=0;
String s;
float []vkart;
StringTokenizer st;
boolean finished=false;
axisIndex=new int[10][3];
minX=999.0f;minY=999.0f; minZ=999.0f;
maxX=-999.0f;maxY=-999.0f;maxZ=-999.0f;
maxIntensity=0.0f;minIntensity=999.0f;
maxD=0.0f;

loadedPath=pxrd;
// Returns the view to 3D; laueMode is also set directly, independent of any listener.
modeBox.setSelectedIndex(0);
laueMode=0;
cellParams=new float[7];
fileTitle="";
BufferedReader dis;
BufferedInputStream bis=null;
int nref1=countReflections(pxrd);

canvas.a156=new float[nref1][8];
canvas.a157=new String[nref1];
try
{
 bis=new BufferedInputStream(new FileInputStream(pxrd));
 dis = new BufferedReader(new InputStreamReader(bis));
 s=dis.readLine();
 st=new StringTokenizer(s);
 st.nextToken();
 // The first token on each header line is skipped; only the values after it are read.
 wavelength=Float.parseFloat(st.nextToken());

 s=dis.readLine();
 st=new StringTokenizer(s);
 st.nextToken();
 for (i=0;i<6;i++)
 {
 cellParams[i]=(Float.parseFloat(st.nextToken()));
 }
 // Must run before the row loop, because transformVector reads transformInverse.
 buildTransform();

 s=dis.readLine();
 st=new StringTokenizer(s);
 st.nextToken();
 while (st.hasMoreTokens())
 {
  // The title is the remaining tokens joined by single spaces, with one trailing space.
  fileTitle=fileTitle+st.nextToken()+" ";
 }

      // Row 0 is the origin with intensity, spacing and theta set to 1; it takes no part in the
      // extents or maxD.
      canvas.a156[0][0]=0.0f;  //origin
      canvas.a156[0][1]=0.0f;
      canvas.a156[0][2]=0.0f;
      canvas.a156[0][4]=1.0f;
      canvas.a156[0][3]=1.0f;
      canvas.a156[0][5]=1.0f;
      canvas.a156[0][6]=0.0f;
      canvas.a156[0][7]=0.0f;
      canvas.a157[0]="origin";
 while (!finished)
 {  s=dis.readLine();
    st=new StringTokenizer(s);
    // Indices are parsed as floats and truncated, so "2.0" reads as 2 and "-1.7" as -1.
    int h=(int)Float.parseFloat(st.nextToken());
    int k=(int)Float.parseFloat(st.nextToken());
    int l=(int)Float.parseFloat(st.nextToken());
    if (h!=0||k!=0||l!=0)
    {
     vkart=  transformVector(h,k,l,false);
     inew++;
     canvas.a156[inew][0]=vkart[0];
     canvas.a156[inew][1]=vkart[1];
     canvas.a156[inew][2]=vkart[2];
     // After h k l come the intensity, then an optional spacing, then an optional theta; a missing
     // spacing comes from dSpacing, and a missing theta from the Bragg relation.
     canvas.a156[inew][4]=Float.parseFloat(st.nextToken());
     if (st.hasMoreTokens())
     {
     canvas.a156[inew][3]=Float.parseFloat(st.nextToken());
     }
     else
     {
     canvas.a156[inew][3]=dSpacing(h,k,l);
     }
     if (st.hasMoreTokens())
     {
     canvas.a156[inew][5]=Float.parseFloat(st.nextToken());
     }
     else
     {
     // asin of wavelength/(2d), turned into degrees; for wavelength 1.5406 and d=4 the ratio is
     // about 0.1926, so theta is about 11.1. A ratio above 1 gives NaN.
     canvas.a156[inew][5]=(float)(asinD(wavelength/2/canvas.a156[inew][3])/degToRad);
     }
     canvas.a156[inew][6]=0.0f;
     canvas.a156[inew][7]=inew;
     canvas.a157[inew]=Integer.toString(h)+" "+Integer.toString(k)+" "+Integer.toString(l);

     if (canvas.a156[inew][0]<minX)  {minX=canvas.a156[inew][0];}
     if (canvas.a156[inew][0]>maxX)  {maxX=canvas.a156[inew][0];}
     if (canvas.a156[inew][1]<minY)  {minY=canvas.a156[inew][1];}
     if (canvas.a156[inew][1]>maxY)  {maxY=canvas.a156[inew][1];}
     if (canvas.a156[inew][2]<minZ)  {minZ=canvas.a156[inew][2];}
     if (canvas.a156[inew][2]>maxZ)  {maxZ=canvas.a156[inew][2];}
     // Example: intensities 12.5 and 340 leave maxIntensity at 340 and minIntensity at 12.5.
     if (canvas.a156[inew][4]>maxIntensity) {maxIntensity=canvas.a156[inew][4];}
     if (canvas.a156[inew][4]<minIntensity) {minIntensity=canvas.a156[inew][4];}
     if (canvas.a156[inew][3]>maxD) {maxD=canvas.a156[inew][3];}

     if ((h>0)&&(k==0)&&(l==0)&&(axisIndex[0][1]==0)) {axisIndex[0][0]=0;axisIndex[0][1]=inew;}
     if ((h==0)&&(k>0)&&(l==0)&&(axisIndex[1][1]==0)) {axisIndex[1][0]=0;axisIndex[1][1]=inew;}
     if ((h==0)&&(k==0)&&(l>0)&&(axisIndex[2][1]==0)) {axisIndex[2][0]=0;axisIndex[2][1]=inew;}
     if ((h==1)&&(k==0)&&(l==0)) {axisIndex[0][0]=0;axisIndex[0][1]=inew;}
     if ((h==0)&&(k==1)&&(l==0)) {axisIndex[1][0]=0;axisIndex[1][1]=inew;}
     if ((h==0)&&(k==0)&&(l==1)) {axisIndex[2][0]=0;axisIndex[2][1]=inew;}
    }
    else
    {
     break;
    }

 }//while

 }//try
 catch(EOFException em) {  }
 catch(IOException em)  { System.err.println(em.toString()); }
 catch(Throwable em)  {   }
  finally { try { if (bis!=null) bis.close(); } catch(IOException em) {} }

canvas.a164=maxX;
fileLoaded=true;
// inew is the last filled row, so adding 1 counts the origin row as well.
nread=inew+1;reflectionCount=inew+1;
rescale();
// The same call the Rotation menu makes for "around Y: -90 deg".
canvas.a197(2,-90);
fitToScreen();
}

  static float sqr(double x)
  {
   return (float)(x*x);
  }
  static float sqrtF(double x)
  {
  return (float)Math.sqrt(x);
  }
  static float cosF(double x)
  {
   return (float)Math.cos(x);
  }
  static float sinF(double x)
  {
   return (float)Math.sin(x);
  }
  /**
   * Dividing by log e, which is 1, gives the same value as naturalLog.
   */
  static float logBaseE(int x)
  {
   return (float)(Math.log(x)/Math.log(Math.E));
  }
  static float naturalLog(int x)
  {
   return (float)Math.log(x);
  }
  static int roundInt(float x)
  {
   return Math.round(x);
  }
  static float absF(double x)
  {
   return (float)Math.abs(x);
  }
  static float acosF(double x)
  {
   return (float)Math.acos(x);
  }
  /**
   * The result is cast to float before it is widened back, so it has float precision.
   */
  static double asinD(double x)
  {
   return (float)Math.asin(x);
  }
  /**
   * Zero, negative zero and NaN all give 1, because none of them compares below 0.0.
   */
  static int sign(double x)
  {
   if (x<0.0) return -1; else return 1;
  }

   static float vectorLength(double []x)
   {
    return sqrtF(sqr(x[0])+sqr(x[1])+sqr(x[2]));
   }

/**
 * Uses the remainder, which is negative for negative odd numbers, so -3 counts as odd as well.
 */
boolean isOdd(int zahl)
{
if((zahl%2)==0)
{
return false;
}
else
{
        return true;
}
}

/**
 * Multiplies the coordinates in place, so the rows must hold unscaled values. Example: canvas
 * height 500 with maxY 0.5 and maxZ 0.25 gives factor 500*0.45/0.5 = 450. maxX is left out of the
 * divisor.
 */
void rescale()
{
float x;
x=(float)(canvas.getSize().height*0.45/Math.max(maxZ,maxY));
scale=x;
 for (int i=0;i<reflectionCount;i++)
    {
     canvas.a156[i][0]*=x;
     canvas.a156[i][1]*=x;
     canvas.a156[i][2]*=x;
    }
 maxX*=x;minX*=x;
 minY*=x;maxY*=x;
 minZ*=x;maxZ*=x;
 canvas.a164=maxX;
}


/**
 * Shows the number dialog with a default of 1.0 and returns the value it holds after closing.
 */
double askDouble(String txt)
{
return new NumberInputDialog(this,txt,1.0).result;
}

 //----------------------------- GIF
public void saveGif(String target)
{
FileOutputStream out = null;
String target_file=target+".gif";
System.out.println(target_file);
try { out = new FileOutputStream(target_file); } catch (Exception ex) { System.err.println(ex.toString()); return; };
try{
 GifEncoder encoder = new GifEncoder(canvas.a148.getSource(), out);
 encoder.encode();
 out.close();
    }
    catch (java.io.IOException ex)
    {
    System.err.println(ex.toString());
    }
 System.out.println("- done -");
}


//---------------------------------------- PS
public void savePs(String targetfile,float fac,String pstitle)
{
targetfile=targetfile+".ps";
canvas.a150=true;
canvas.a149=new PSoutput(targetfile);
  canvas.a149.PSBEGIN("Created by Sam Carter's JSV","");
  canvas.a149.PSBONDDEF();
  canvas.a149.PSBONDDEF_C();
  canvas.a149.PSDISCDEF();
  canvas.a149.PSDISCDEF_C();
  canvas.a149.PSEDISCDEF();
  canvas.a149.PSFDISCDEF();
  canvas.a149.PSLINEDEF();
  canvas.a149.PSFONT("Times-Roman",8);
  canvas.a149.PSTEXTOUT(50, 800f,0f,"JSV - "+targetfile);
  canvas.a149.PSFONT("Times-Roman",14);
  canvas.a149.PSCENTERTEXT(0, 600, 50,0, pstitle );
  canvas.a149.PSTRANSLATE(300, 400);
  canvas.a149.PSSCALE(fac,fac);
  canvas.a149.PSFONT("Times-Roman",10);
canvas.repaint();
}

public void buildUi()
 {
 fileChooser = new JFileChooser();
 xrdFilter = new ExampleFileFilter("xrd", "JSV-XRD file");
 noFilter=fileChooser.getFileFilter();
 fileChooser.addChoosableFileFilter(xrdFilter);
 // Flags are static, so a second window would otherwise inherit the previous window's layer and
 // basis settings.
 fileLoaded=false;
 zeroLayer=false;
 scanLayers=false;
 clickOrientation=false;
 showBasis=true;

 setTitle("Reciprocal Space Viewer");
 addWindowListener(
   new WindowAdapter() {
    public void windowClosing(
       WindowEvent e)
    {
     // A standalone run ends the JVM; when embedded, only this frame is hidden and released.
     if(standalone) {
      System.exit(0);
     }
     else
     {
       {
            setVisible(false);
       dispose();
       }
     }
    }
   }
  );

  JMenuBar mb = new JMenuBar();
        mb.setOpaque(true);
        setJMenuBar(mb);

  // FILE-
  JMenu m = new JMenu("File");
  m.setFont(plainFont);
  AddMenuItem(m,"open file");
  AddMenuItem(m,"view file");
  AddMenuItem(m,"");
  AddMenuItem(m,"save as GIF");
  AddMenuItem(m,"save as PS");
  AddMenuItem(m,"print");
  AddMenuItem(m,"");
  // The label chosen here decides which action branch runs: "Exit" also stops the JVM, "Quit" only
  // disposes the frame.
  if(standalone)
  {AddMenuItem(m,"Exit");} else {AddMenuItem(m,"Quit");}
  mb.add(m);
  // VIEW-
  m = new JMenu("View");
  m.setFont(plainFont);
  AddMenuItem(m,"sliders");
  AddMenuItem(m,"fit to screen");
  AddMenuItem(m,"basis vectors");
  AddMenuItem(m,"");
  AddMenuLabel(m,"labels");
  AddMenuItem(m,"");
  AddMenuItem(m,"no labels");
  AddMenuItem(m,"h k l");
  AddMenuItem(m,"Intensity");
  AddMenuItem(m,"spacing");
  AddMenuItem(m,"theta");
  AddMenuItem(m,"");
  AddMenuLabel(m,"zoom");
  AddMenuItem(m,"");
  AddMenuItem(m,"zoom  50%");
  AddMenuItem(m,"zoom  75%");
  AddMenuItem(m,"zoom 100%");
  AddMenuItem(m,"zoom 150%");
  AddMenuItem(m,"zoom 200%");
  mb.add(m);

  // ROTATE
  m = new JMenu("Rotation");
  m.setFont(plainFont);
  AddMenuItem(m,"around X:  90 deg");
  AddMenuItem(m,"around X: -90 deg");
  AddMenuItem(m,"around X:  custom");
  AddMenuItem(m,"");
  AddMenuItem(m,"around Y:  90 deg");
  AddMenuItem(m,"around Y: -90 deg");
  AddMenuItem(m,"around Y:  custom");
  AddMenuItem(m,"");
  AddMenuItem(m,"around Z:  90 deg");
  AddMenuItem(m,"around Z: -90 deg");
  AddMenuItem(m,"around Z:  custom");
  mb.add(m);

  // OPTIONS-
  m = new JMenu("Option");
  m.setFont(plainFont);
  AddMenuItem(m,"click orientation");
  AddMenuItem(m,"");
  AddMenuItem(m,"imitate 0.layer");
  AddMenuItem(m,"scan layers");
  AddMenuItem(m,"layer thickness");
  AddMenuItem(m,"");
  AddMenuItem(m,"show all reflections");
  mb.add(m);

  // COLOR-
  m = new JMenu("Color");
  m.setFont(plainFont);
  AddMenuItem(m,"col uniform");
  AddMenuItem(m,"");
  AddMenuItem(m,"col ~ d");
  AddMenuItem(m,"col ~ F*F");
  AddMenuItem(m,"col ~ F");
  AddMenuItem(m,"col ~ SQRT(F)");
  AddMenuItem(m,"");
  AddMenuItem(m,"rainbow");
  mb.add(m);

  // RADII-
  m = new JMenu("Radii");
  m.setFont(plainFont);
  AddMenuItem(m,"rad uniform");
  AddMenuItem(m,"");
  AddMenuItem(m,"rad ~ d");
  AddMenuItem(m,"rad ~ F*F");
  AddMenuItem(m,"rad ~ F");
  AddMenuItem(m,"rad ~ SQRT(F)");
  mb.add(m);

zoomSlider=new JSlider(JSlider.HORIZONTAL);
zoomSlider.setPaintTrack(true);
zoomSlider.setMinimum(0);
zoomSlider.setMaximum(500);
zoomSlider.setValue(100);
zoomSlider.addChangeListener(
  new ChangeListener()
  {
   public void stateChanged(ChangeEvent ce)
   {
    // Both a162 and a163 always get the same value, here the slider position from 0 to 500.
    canvas.a162=canvas.a163=(zoomSlider.getValue());
    canvas.repaint();
   }}
);
radiusSlider=new JSlider(JSlider.HORIZONTAL);
radiusSlider.setPaintTrack(true);
radiusSlider.setPaintTicks(true);
radiusSlider.setMinimum(0);
radiusSlider.setMaximum(200);
radiusSlider.setValue(50);
canvas.a161=5f;
radiusSlider.addChangeListener(
  new ChangeListener()
  {
   public void stateChanged(ChangeEvent ce)
   {
    // Tenths of the slider value, so the start position 50 matches the initial a161 of 5.
    canvas.a161=(float)(radiusSlider.getValue()*0.1);
    canvas.repaint();
   }}
);
thicknessSlider=new JSlider(JSlider.HORIZONTAL);
 thicknessSlider.setPaintTrack(true);
 thicknessSlider.setMinimum(1);
 thicknessSlider.setMaximum(50);
 thicknessSlider.setValue(5);
 thicknessSlider.addChangeListener(
   new ChangeListener()
   {
    public void stateChanged(ChangeEvent ce)
    {
     thickness=thicknessSlider.getValue();
     // A zero-degree a197 call on axis 1, the same call every layer-setting change ends with.
     canvas.a197(1,0.0);
    }}
 );
 scanSlider=new JSlider(JSlider.VERTICAL);
 scanSlider.setPaintTrack(true);
 scanSlider.setBackground(Color.gray);
 scanSlider.setPaintTicks(true);
 scanSlider.addChangeListener(
   new ChangeListener()
   {
    public void stateChanged(ChangeEvent ce)
    {
     // With the slider's default range of 0 to 100 this gives 0 to 10 in steps of 0.1.
     scanStep=(float)(scanSlider.getValue()*0.1);
     canvas.a254();
    }}
 );

 sliderPanel=new JPanel();
 sliderPanel.setLayout(new GridLayout(2,3));
 sliderPanel.add(new JLabel2("radius factor",smallFont) );
 sliderPanel.add(new JLabel2("zoom factor",smallFont) );
 sliderPanel.add(new JLabel2("layer thickness",smallFont) );
 sliderPanel.add(radiusSlider);
 sliderPanel.add(zoomSlider);
 sliderPanel.add(thicknessSlider);


    orientField=new JTextField(8);
    orientField.setText("0 0 1");
    orientField.addActionListener(
                 new ActionListener()
                 {
                 // Identical to the orient button's handler, so pressing Enter in the field acts
                 // like the button.
                 public void actionPerformed(ActionEvent e)
                 {
                  boolean direct;
                  StringTokenizer st=new StringTokenizer(orientField.getText());
                  // Fewer than three numbers make nextToken throw, and the handler stops before
                  // anything changes.
                  orientation[0]=Float.parseFloat(st.nextToken());
                  orientation[1]=Float.parseFloat(st.nextToken());
                  orientation[2]=Float.parseFloat(st.nextToken());
                  canvas.a171=orientField.getText();
                  direct=true;

                  // Index 1, "(hkl)", treats the numbers as a reciprocal direction; index 0,
                  // "[uvw]", treats them as a direct-lattice direction.
                  if (orientTypeBox.getSelectedIndex()==1)
                  {
                   direct=false;
                  }
                  orientation=transformVector(orientation[0],orientation[1],orientation[2],direct);

                  // The rows are rebuilt from the file before a262 receives the new direction.
                  READ_AGAIN(reflectionCount);
                  canvas.a262(orientation);
                  if (laueMode>0) canvas.a197(1,0);
                 }}
                );
    orientButton=new JButton("orient");
    orientButton.addActionListener(
                 new ActionListener()
                 {
                 public void actionPerformed(ActionEvent e)
                 {
                  boolean direct;
                  StringTokenizer st=new StringTokenizer(orientField.getText());
                  orientation[0]=Float.parseFloat(st.nextToken());
                  orientation[1]=Float.parseFloat(st.nextToken());
                  orientation[2]=Float.parseFloat(st.nextToken());
                  canvas.a171=orientField.getText();
                  direct=true;

                  if (orientTypeBox.getSelectedIndex()==1)
                  {
                   direct=false;
                  }
                  orientation=transformVector(orientation[0],orientation[1],orientation[2],direct);

                  READ_AGAIN(reflectionCount);
                  canvas.a262(orientation);
                  if (laueMode>0) canvas.a197(1,0);
                 }}
                );


    orientTypeBox=new JComboBox<Object>();
    orientTypeBox.addItem("[uvw]");
    orientTypeBox.addItem("(hkl)");
    orientTypeBox.setSelectedIndex(0);


    modeBox=new JComboBox<Object>();
    modeBox.addItem("3D mode");
    modeBox.addItem("Laue-forward");
    modeBox.addItem("Laue-backward");
    modeBox.setSelectedIndex(0);
    modeBox.addActionListener(
                 new ActionListener()
                 {
                 public void actionPerformed(ActionEvent e)
                 {
                  // Indices follow the order the three items were added.
                  laueMode=modeBox.getSelectedIndex(); //0=3D; 1=Laue-forward; 2=Laue-backward

                  canvas.repaint();
                 }}
                );

    orientPanel=new JPanel();
    orientPanel.setLayout(new GridLayout(1,5));
    orientPanel.add(new JLabel2("orientation") );
    orientPanel.add(orientField);
    orientPanel.add(orientTypeBox);
    orientPanel.add(orientButton);
    orientPanel.add(modeBox);

    // The frame is shown before any load, so rescale and fitToScreen read the size of a laid-out
    // canvas.
    setSize(550,550);

    getContentPane().add( "Center",canvas);
    getContentPane().add( "South",orientPanel);
   setVisible(true);
   if (xrd_file!="#")
   {
    this.loadFile(xrd_file);
    canvas.repaint();
   }
  }

   /**
    * Picks the largest positive extent, truncated to an int, and sets the zoom so that twice that
    * extent fills 90% of the canvas height. Example: height 500 and extent 225 give
    * 500/450*100*0.9 = 100.
    */
   void fitToScreen()
   {
   Dimension size=canvas.getSize();
   int koord0;
    koord0=Math.max(Math.max((int)maxX,(int)maxY),(int)maxZ);
    canvas.a162=canvas.a163=(int)(((float)size.height)/((koord0+koord0))*100*0.9);

    // If this changes the slider, its listener copies the slider value back into a162 and a163,
    // held within 0 to 500.
    zoomSlider.setValue(canvas.a162);
   }

   /**
    * Gauss-Jordan inversion in place with full pivoting: each pass picks the largest remaining
    * element, swaps its row onto the diagonal, normalises that row and clears the column
    * elsewhere. rhs gets the same row operations when rhsCount is nonzero. It always returns 0,
    * and a zero pivot is not checked before dividing.
    */
   int invertMatrix(float ain[][],
                    int x ,
                    int y ,
                    float rhs[],
                    int rhsCount)
     {
     int ik=0,jc=0,ki=0;
     float f=1.0f;
     int ke[][]=new int[x][2];
     int[]  is=new int[x] ;
     float[]  hold=new float[x];

      for (int i=0;i<y;i++)
      {
       is[i]=0;
      }
      for (int i=0;i<y;i++)
      {
       float amax=0.0f;
       for (int j=0;j<y;j++)
        {
          // is marks the columns already used as pivots; only unused rows and columns are
          // searched.
          if (is[j]!=1)
            { for (int k=0;k<y;k++)
              {
                 // A column chosen twice means the search has failed, and the method returns
                 // early.
                 if (is[k]-1>0)
                    {
                    System.out.println("escaped INVERSE_MATRIX");
                    return 0;
                    }
                 {
                    if (is[k]-1<0)
                       {
                          if (absF(amax)<=absF(ain[j][k]))
                          {
                             ik=j;
                             jc=k;
                             amax=ain[j][k];
                          }
                       }
                 }
              }
            }
         }
         is[jc] += 1;
        if (ik!=jc)
         {
          // f tracks the determinant: it changes sign on each row swap and is multiplied by each
          // pivot.
          f=-f;
          for (int k=0;k<y;k++)
           {
            hold[k]=ain[ik][k];
            ain[ik][k]=ain[jc][k];
            ain[jc][k]=hold[k];
           }
          if(rhsCount!=0)
            {
             hold[ik]=rhs[ik];
             rhs[ik]=rhs[jc];
             rhs[jc]=hold[ik];
            }
          }//if
         // Each pass records its swap so that the column interchanges can be undone at the end.
         ke[i][0]=ik;
         ke[i][1]=jc;

         hold[i]=ain[jc][jc];

         f *= hold[i];
         // Set to 1 before the row is divided, so that this slot ends up holding 1/pivot, as the
         // inverse needs.
         ain[jc][jc]=1.0f;
         for( int k=0;k<y;k++)
          {
           ain[jc][k]=ain[jc][k]/hold[i];
          }
         if (rhsCount!=0 )
            {
             rhs[jc]=rhs[jc]/hold[i];
            }
         for( int l=0;l<y;l++)
          {
           if (l!= jc)
              {
               float feld=ain[l][jc];
               ain[l][jc]=0.0f;
               for ( int lee=0;lee<y;lee++)
                  {
                   ain[l][lee] -= ain[jc][lee] *feld;
                  }
               if(rhsCount!=0 )
                  {
                rhs[l]-= rhs[jc]*feld;
                  }
              }
          }
       }
      // undo the column interchanges in reverse order
      for( int j=0;j<y;j++)
       {
         if (ke[y-j-1][0]!= ke[y-j-1][1])
         {
          ki=ke[y-j-1][0];
          jc=ke[y-j-1][1];
        for( int k=0;k<y;k++)
         {
          float feld=ain[k][ki];
          ain[k][ki]=ain[k][jc];
          ain[k][jc]=feld;
         }
         }
      }//for
      return 0;
     }

  /**
   * Matches the action command, which is the menu item's text, against each label in turn; several
   * branches can run only if labels repeat.
   */
  public void actionPerformed(ActionEvent e)
  {
   String action = e.getActionCommand();
   if (action == "Quit")
   {
     dispose();
   }
   if (action == "Exit")
   {
     dispose();
     System.exit(0);
   }
   if (action == "open file")
    {
     zeroLayer=false;
     // "?" means no file was chosen, so cancelling the dialog leaves the current data in place.
     String ziel="?";
     File file=new File(xrd_path);
     fileChooser.setCurrentDirectory(file);
     fileChooser.setFileFilter(xrdFilter);
     JPanel panel=new JPanel();
     if (fileChooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION)
      {
       ziel=fileChooser.getSelectedFile().getAbsolutePath();
      }
      if (ziel!="?")
      {
      xrd_file=ziel;
      loadFile(xrd_file);
      canvas.repaint();
      }
    }

   if (action == "view file")
   {
   // Opens a viewer of the raw file only after a load has set fileLoaded.
   if (fileLoaded==true)
   {
    try{ new EDIT_TXT(xrd_file,"view file",10,35,false);}
    catch(IOException e2) {System.out.println("I/O error!\n");};
   }
   }

    if (action == "fit to screen")
    {
    fitToScreen();
    }

   if (action == "save as GIF")
   {
    saveGif(xrd_file);
   }
   if ( action == "save as PS")
   {
   GET_FN_FAC mfd=new GET_FN_FAC(this,"save as *.PS (b/w)","XRDL",fileTitle);
   // a151 is cleared even when the dialog is cancelled.
   canvas.a151=false;
   if (mfd.ok==true)
             {
              savePs(mfd.text,mfd.fac,mfd.pstitle);
             }
   }

   if (action == "zoom  50%")
        { canvas.a162=canvas.a163=50; zoomSlider.setValue(50);  canvas.repaint(); }
   if (action == "zoom  75%")
        { canvas.a162=canvas.a163=75; zoomSlider.setValue(75);  canvas.repaint(); }
   if (action == "zoom 100%")
        { canvas.a162=canvas.a163=100; zoomSlider.setValue(100);  canvas.repaint(); }
   if (action == "zoom 150%")
        { canvas.a162=canvas.a163=150; zoomSlider.setValue(150);  canvas.repaint(); }
   if (action == "zoom 200%")
        { canvas.a162=canvas.a163=200; zoomSlider.setValue(200);  canvas.repaint(); }

   if (action == "around X:  90 deg")
        { canvas.a197(1,90);}
   if (action == "around X: -90 deg")
        { canvas.a197(1,-90);}
   if (action == "around Y:  90 deg")
        { canvas.a197(2,90);}
   if (action == "around Y: -90 deg")
        { canvas.a197(2,-90);}
   if (action == "around Z:  90 deg")
        { canvas.a197(3,90);}
   if (action == "around Z: -90 deg")
        { canvas.a197(3,-90);}
   // Custom angles come from the number dialog, which defaults to 1.0.
   if (action == "around X:  custom")
        { canvas.a197(1,(float)askDouble("angle [deg]"));}
   if (action == "around Y:  custom")
        { canvas.a197(2,(float)askDouble("angle [deg]"));}
   if (action == "around Z:  custom")
        { canvas.a197(3,(float)askDouble("angle [deg]"));}
   // Modes 0 to 4 follow the order of the Radii menu items.
   if (action == "rad uniform")
        { radiusMode=0;canvas.repaint();}
   if (action == "rad ~ d")
        { radiusMode=1;canvas.repaint();}
   if (action == "rad ~ F*F")
        { radiusMode=2;canvas.repaint();}
   if (action == "rad ~ F")
        { radiusMode=3;canvas.repaint();}
   if (action == "rad ~ SQRT(F)")
        { radiusMode=4;canvas.repaint();}

   // Modes 0 to 5 follow the order of the Color menu items, with "rainbow" as 5.
   if (action == "col uniform")
        { colorMode=0;canvas.repaint();}
   if (action == "col ~ d")
        { colorMode=1;canvas.repaint();}
   if (action == "col ~ F*F")
        { colorMode=2;canvas.repaint();}
   if (action == "col ~ F")
        { colorMode=3;canvas.repaint();}
   if (action == "col ~ SQRT(F)")
        { colorMode=4;canvas.repaint();}
   if (action == "rainbow")
        { colorMode=5;canvas.repaint();}

   if (action == "basis vectors")
       {showBasis=!showBasis;canvas.repaint();}
   if (action == "no labels")
       {labelMode=0;canvas.repaint();}
   if (action == "h k l")
       {labelMode=1;canvas.repaint();}
   if (action == "Intensity")
       {labelMode=2;canvas.repaint();}
   if (action == "spacing")
       {labelMode=3;canvas.repaint();}
   if (action == "theta")
       {labelMode=4;canvas.repaint();}
   if (action == "show all reflections")
       {
        // Clears column 6 on every row, including the origin, and drops both layer modes along
        // with the scan slider.
        for (int i=0;i<reflectionCount;i++)canvas.a156[i][6]=0.0f;
        if (scanLayers==true)
        {
         getContentPane().remove(scanSlider);
         this.show();
        }
        zeroLayer=false;
        scanLayers=false;
        canvas.repaint();
       }
   if (action == "click orientation"){clickOrientation=true;canvas.a227();canvas.repaint();}
   if (action == "imitate 0.layer")
       {
        // When the layer view is switched off, column 6 is cleared before a197 redraws.
        zeroLayer=!zeroLayer;
        if (zeroLayer==false)
        {
         for (int i=0;i<reflectionCount;i++)canvas.a156[i][6]=0.0f;
        }
        canvas.a197(1,0);
       }
   if (action == "layer thickness")
       {
        // The value is truncated to an int; setValue then runs the slider listener if the slider
        // moves, which holds thickness to 1 to 50.
        thickness=(int)askDouble("half-thickness [pix]");
        thicknessSlider.setValue(thickness);
        if (zeroLayer==true) {canvas.a197(1,0);}
       }
   if (action == "scan layers")
       {
        scanLayers=!scanLayers;
        if (scanLayers==true)
        {
         getContentPane().add("East",scanSlider);
         // show() lays out the changed content pane; the scan and zero-layer modes exclude each
         // other.
         this.show();zeroLayer=false;
         canvas.a251();
        }
        else
        {
         getContentPane().remove(scanSlider);
         this.show();canvas.a197(1,0);
        }
       }
   if (action == "sliders")
       {
        showSliders=!showSliders;
        if (showSliders==true)
        {
         // The slider panel is added to and removed from the top of the content pane each time it
         // is toggled.
         getContentPane().add("North",sliderPanel);
         this.show();canvas.repaint();
        }
        else
        {
         getContentPane().remove(sliderPanel);
         this.show();canvas.repaint();
        }
       }
 if (action == "print")
 {
      canvas.a173();
 }

  }
  public static void main(String args[])
  {
   // Set before the window is built, so the menu shows "Exit" and closing the window ends the JVM.
   standalone=true;

   if (args.length>0)
    {
     xrd_file=args[0];
     {
      // ".xrd" is added unless ".xrd" or ".XRD" appears anywhere in the name: "quartz" becomes
      // "quartz.xrd", while "data.xrd.bak" is kept as it is.
      if (xrd_file.indexOf(".xrd")==-1&&xrd_file.indexOf(".XRD")==-1)xrd_file=xrd_file+".xrd";
      System.out.println("loading "+xrd_file+" ...");
     }
    }
   new XRDL();
  }
 }
