/*
 * Drives the viewer through an XRDL window opened on the sample file and checks the canvas rows,
 * labels, pictures and written files. open resets the static label, radius, colour and thickness
 * settings and builds a fresh window for each test, and close disposes it. Every Swing call goes
 * through onEdt, so the event thread does the work while the test waits. act sends a menu command
 * by its text, picture forces a paint and returns the image the canvas kept, and copyRows
 * snapshots the rows so a test can compare them before and after.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The viewer's jobs, through XRDL as a host program opens it on the sample. Needs a display. */
public class XRDLTest
 {
 XRDL x;
 /**
  * Read from the static XRDL.canvas when the test object is built, which is before open runs.
  */
 XRDLcanvas c=XRDL.canvas;

 interface Job { void run() throws Exception; }

 static void onEdt(Job job) throws Exception
 {
 // invokeAndWait wraps the RuntimeException thrown here in an InvocationTargetException, which is
 // how the orientation test sees a failing handler.
 SwingUtilities.invokeAndWait(() -> { try { job.run(); } catch (Exception e) { throw new RuntimeException(e); } });
 }

 @Before public void open() throws Exception
 {
 // These settings are static, so they are set before each window is built; radius ~ F and colour ~
 // SQRT(F) give the first picture varied spots.
 XRDL.labelMode=0; XRDL.radiusMode=3; XRDL.colorMode=4; XRDL.thickness=5;
 onEdt(() -> x=new XRDL("XRD/sample.xrd"));
 }

 @After public void close() throws Exception
 {
 onEdt(() -> x.dispose());
 }

 void act(String command) throws Exception
 {
 onEdt(() -> x.actionPerformed(new ActionEvent(x,0,command)));
 }

 BufferedImage picture() throws Exception
 {
 // The 1x1 graphics only receives the finished picture; paintComponent draws into its own image at
 // the canvas size and keeps it in a148, so the returned image is full size.
 onEdt(() -> c.paint(new BufferedImage(1,1,1).getGraphics()));
 return (BufferedImage)c.a148;
 }

 static int[] pixels(BufferedImage image)
 {
 return image.getRGB(0,0,image.getWidth(),image.getHeight(),null,0,image.getWidth());
 }

 int row(String hkl)
 {
 // Returns -1 when no row carries that label.
 return Arrays.asList(c.a157).indexOf(hkl);
 }

 float[][] copyRows()
 {
 float[][] copy=new float[c.a156.length][];
 for (int i=0;i<copy.length;i++) copy[i]=c.a156[i].clone();
 return copy;
 }

 /**
  * The l indices of the rows not hidden by a layer selection, skipping the origin in row 0; the
  * third number of a label is l.
  */
 List<Integer> shownL()
 {
 List<Integer> ls=new ArrayList<>();
 for (int i=1;i<c.a156.length;i++)
  if (c.a156[i][6]==0) ls.add(Integer.parseInt(c.a157[i].split(" ")[2]));
 return ls;
 }

 @Test public void loadsTheReflectionsComputingWhatTheFileLeavesOut() throws Exception
 {
 // Indices from -2 to 2 give 5*5*5 = 125 triples; 0 0 0 is the origin in row 0, so the reflections
 // run from "-2 -2 -2" in row 1 to "2 2 2" in row 124.
 assertEquals(125,c.a156.length);
 assertEquals(125,XRDL.reflectionCount);
 assertEquals("-2 -2 -2",c.a157[1]);
 float[] given=c.a156[row("-2 -1 2")];
 assertEquals(2.0585f,given[3],0f);
 assertEquals(21.993f,given[5],0f);
 assertEquals(2.0585f,x.dSpacing(-2,-1,2),1e-3f);
 float[] computed=c.a156[row("1 0 0")];
 assertEquals(5*Math.sin(Math.toRadians(100)),computed[3],1e-3);
 // Bragg's law: theta = asin(lambda / 2d) with lambda 1.5418.
 assertEquals(Math.toDegrees(Math.asin(1.5418/2/computed[3])),computed[5],1e-3);
 assertEquals(row("0 0 1"),XRDL.axisIndex[2][1]);
 // opened looking down [001]: b* runs right
 float[] b=c.a156[row("0 1 0")];
 assertTrue(b[1]>0&&Math.abs(b[0])<1e-3&&Math.abs(b[2])<1e-3);
 }

 @Test public void loadsAListWithoutItsEndLineAndAnObliqueCell() throws Exception
 {
 List<String> lines=Files.readAllLines(Paths.get("XRD/sample.xrd"));
 Path file=Files.createTempFile("xrdl",".xrd");
 // Drops the file's last line, the end line; the same 125 rows must still load.
 Files.write(file,lines.subList(0,lines.size()-1));
 onEdt(() -> x.loadFile(file.toString()));
 assertEquals(125,c.a156.length);
 assertEquals("2 2 2",c.a157[124]);
 // alpha 60, beta 100, gamma 110 degrees: each reciprocal vector is 1/d long
 lines.set(1,"cell 5.0 6.0 7.0 1.0472 1.7453 1.9199");
 Files.write(file,lines);
 onEdt(() -> x.loadFile(file.toString()));
 Files.delete(file);
 for (int[] hkl:new int[][]{{1,0,0},{0,1,0},{1,1,0},{-1,2,1}})
 {
  float[] g=x.transformVector(hkl[0],hkl[1],hkl[2],false);
  assertEquals(1,Math.sqrt(g[0]*g[0]+g[1]*g[1]+g[2]*g[2])*x.dSpacing(hkl[0],hkl[1],hkl[2]),1e-3);
 }
 }

 @Test public void viewColourAndRadiusItemsChangeThePicture() throws Exception
 {
 String[] items={"h k l","Intensity","spacing","theta","no labels","zoom  50%","zoom  75%","zoom 100%",
   "zoom 150%","zoom 200%","fit to screen","basis vectors","rad uniform","rad ~ d","rad ~ F*F","rad ~ SQRT(F)",
   "rad ~ F","col uniform","col ~ d","col ~ F*F","col ~ SQRT(F)","col ~ F","rainbow","sliders"};
 BufferedImage before=picture();
 for (String item:items)
 {
  act(item);
  BufferedImage after=picture();
  // Each item is compared with the picture before it, so the order matters: every item must change
  // the state the previous one left.
  assertFalse(item,Arrays.equals(pixels(before),pixels(after)));
  before=after;
 }
 }

 @Test public void rotationItemsTurnRightHanded() throws Exception
 {
 String[] items={"around X:  90 deg","around Y:  90 deg","around Z:  90 deg"};
 for (int axis=1;axis<=3;axis++)
 {
  // For a 90 degree turn a197 has cos 0 and sin 1, so p gets -q and q gets p; about X (axis 1)
  // that makes Y' = -Z and Z' = Y.
  int p=axis%3,q=(axis+1)%3;
  float[][] before=copyRows();
  act(items[axis-1]);
  for (int i=0;i<before.length;i++)
  {
   assertEquals(-before[i][q],c.a156[i][p],1e-2f);
   assertEquals(before[i][p],c.a156[i][q],1e-2f);
  }
 }
 }

 @Test public void quitClosesThatWindowAlone() throws Exception
 {
 XRDL[] second=new XRDL[1];
 onEdt(() -> second[0]=new XRDL("XRD/sample.xrd"));
 // Item 7 of the first menu must be Quit.
 assertEquals("Quit",second[0].getJMenuBar().getMenu(0).getItem(7).getText());
 onEdt(() -> second[0].actionPerformed(new ActionEvent(second[0],0,"Quit")));
 assertFalse(second[0].isDisplayable());
 assertTrue(x.isDisplayable());
 }

 @Test public void orientingLooksAlongTheDirection() throws Exception
 {
 float[][] start=copyRows();
 onEdt(() -> { x.orientField.setText("1 0 0"); x.orientButton.doClick(); });
 // Looking along [100], every reflection with h = 0 lies across the view, so its X is 0.
 for (int i=1;i<c.a156.length;i++)
  if (c.a157[i].startsWith("0 ")) assertEquals(c.a157[i],0,c.a156[i][0],1e-2f);
 onEdt(() -> { x.orientTypeBox.setSelectedIndex(1); x.orientButton.doClick(); });
 float[] aStar=c.a156[row("1 0 0")];
 // The second orientation type puts a* itself along -X.
 assertTrue(aStar[0]<0&&Math.abs(aStar[1])<1e-2&&Math.abs(aStar[2])<1e-2);
 onEdt(() -> { x.orientTypeBox.setSelectedIndex(0); x.orientField.setText("0 0 1"); x.orientButton.doClick(); });
 for (int i=0;i<start.length;i++)
 {
  assertEquals(start[i][0],c.a156[i][0],1e-2f);
  // Returning to [001] restores each X and each distance from the axis, though not the turn about
  // X, so only those are compared.
  assertEquals(Math.hypot(start[i][1],start[i][2]),Math.hypot(c.a156[i][1],c.a156[i][2]),1e-2);
 }
 // fewer than three numbers: the handler throws and the rows stay
 float[][] before=copyRows();
 try
 {
  onEdt(() -> { x.orientField.setText("1 0"); x.orientButton.doClick(); });
  fail();
 }
 catch (InvocationTargetException expected) { }
 // deepEquals proves the failed handler left every row untouched.
 assertTrue(Arrays.deepEquals(before,c.a156));
 }

 @Test public void zeroLayerShowsOnlyTheReflectionsAcrossTheView() throws Exception
 {
 act("imitate 0.layer");
 List<Integer> ls=shownL();
 // With thickness 5 only the l = 0 layer stays: 25 triples minus the origin gives 24.
 assertEquals(24,ls.size());
 for (int l:ls) assertEquals(0,l);
 act("imitate 0.layer");
 assertEquals(124,shownL().size());
 }

 @Test public void scanSliderSweepsTheLayers() throws Exception
 {
 act("scan layers");
 assertEquals(x.getContentPane(),XRDL.scanSlider.getParent());
 List<Integer> sweep=new ArrayList<>();
 // Each slider value shows no layer or exactly one; the distinct layers met in order must be 2, 1,
 // 0, -1, -2.
 for (int v=0;v<=100;v++)
 {
  int value=v;
  onEdt(() -> XRDL.scanSlider.setValue(value));
  List<Integer> ls=shownL();
  if (ls.isEmpty()) continue;
  assertEquals(1,ls.stream().distinct().count());
  if (sweep.isEmpty()||!sweep.get(sweep.size()-1).equals(ls.get(0))) sweep.add(ls.get(0));
 }
 assertEquals(Arrays.asList(2,1,0,-1,-2),sweep);
 act("scan layers");
 assertNull(XRDL.scanSlider.getParent());
 }

 @Test public void clickOrientationLooksAlongTheClickedReflection() throws Exception
 {
 act("click orientation");
 assertFalse(XRDL.infoText.isEmpty());
 BufferedImage image=picture();
 float[] b=c.a156[row("0 1 0")];
 // The same mapping as screenX and screenY, so the press lands on the centre of b*.
 int sx=Math.round(image.getWidth()/2f+b[1]*c.a162/100),sy=Math.round(image.getHeight()/2f-b[2]*c.a163/100);
 onEdt(() -> c.dispatchEvent(new MouseEvent(c,MouseEvent.MOUSE_PRESSED,0,0,sx,sy,1,false)));
 assertEquals("0 1 0",c.a171);
 assertFalse(XRDL.clickOrientation);
 b=c.a156[row("0 1 0")];
 // pick turned the rows so the clicked reflection points along -X.
 assertTrue(b[0]<0&&Math.abs(b[1])<1e-2&&Math.abs(b[2])<1e-2);
 }

 @Test public void laueModesDrawTheReflectedSpots() throws Exception
 {
 // Uniform radius makes the spot drawn at each computed point large enough to cover it.
 act("rad uniform");
 int[] threeD=pixels(picture());
 for (int mode=1;mode<=2;mode++)
 {
  int m=mode;
  onEdt(() -> x.modeBox.setSelectedIndex(m));
  BufferedImage image=picture();
  int w=image.getWidth(),h=image.getHeight(),spots=0;
  for (int i=1;i<c.a156.length;i++)
  {
   float[] g=c.a156[i];
   double n2=g[0]*g[0]/(g[0]*g[0]+g[1]*g[1]+g[2]*g[2]);
   // Repeats drawLaue's mirror of the beam b = (-1,0,0) in each reflection's unit normal,
   // independently of the canvas code.
   double sX=-1+2*n2,sY=2*g[0]*g[1]/(g[0]*g[0]+g[1]*g[1]+g[2]*g[2]),sZ=2*g[0]*g[2]/(g[0]*g[0]+g[1]*g[1]+g[2]*g[2]);
   // Mode 1 keeps spots with sX < 0, mode 2 those with sX > 0.
   if (mode==1?sX>=0:sX<=0) continue;
   int px=(int)Math.round(w/2.0+h/4.0*c.a162/100*sY/Math.abs(sX)),py=(int)Math.round(h/2.0-h/4.0*c.a162/100*sZ/Math.abs(sX));
   if (px<0||py<0||px>=w||py>=h) continue;
   // A drawn spot means that pixel is not white.
   assertNotEquals(c.a157[i],0xffffffff,image.getRGB(px,py));
   spots++;
  }
  assertTrue(spots>0);
 }
 onEdt(() -> x.modeBox.setSelectedIndex(0));
 // Back in 3D mode the picture matches the first one pixel for pixel.
 assertArrayEquals(threeD,pixels(picture()));
 }

 @Test public void saveAsPsWritesThePictureAsPainted() throws Exception
 {
 onEdt(() -> x.savePs("target/test-picture",2f,"title (x)"));
 // The paint writes the PostScript and PSEND closes it, which clears a150.
 picture();
 assertFalse(c.a150);
 List<String> ps=Files.readAllLines(Paths.get("target/test-picture.ps"));
 assertEquals("%!PS-Adobe-2.0",ps.get(0));
 assertTrue(ps.contains("2.0 2.0 scale"));
 // The parentheses in the title come out escaped by PSoutput.escape.
 assertTrue(ps.stream().anyMatch(s -> s.contains("(title \\(x\\))")));
 assertTrue(ps.stream().anyMatch(s -> s.startsWith("/disc ")));
 // 124 grey discs for the reflections, one rim for the origin and three lines for the basis axes.
 assertEquals(124,ps.stream().filter(s -> s.endsWith(" disc")).count());
 assertEquals(1,ps.stream().filter(s -> s.endsWith(" edisc")).count());
 assertEquals(3,ps.stream().filter(s -> s.endsWith(" line")).count());
 assertEquals("%%EOF",ps.get(ps.size()-1));
 }

 @Test public void saveAsPsCancelledAfterABadScaleSavesNothing() throws Exception
 {
 // Cancel puts back the name passed in, XRDL
 File ps=new File("XRDL.ps");
 ps.delete();
 // act blocks while the modal dialog is up, so a second thread finds the dialog by polling and
 // works it through the event thread.
 Thread user=new Thread(() -> { try
  {
  Window[] dialog={};
  while (dialog.length==0)
  {
   Thread.sleep(50);
   dialog=Arrays.stream(Window.getWindows()).filter(w -> w instanceof GET_FN_FAC&&w.isShowing()).toArray(Window[]::new);
  }
  GET_FN_FAC d=(GET_FN_FAC)dialog[0];
  onEdt(() ->
   {
   d.tfsc.setText("abc");
   // "abc" is not a number, so Okay throws NumberFormatException; Cancel is pressed next.
   try { d.bok.dispatchEvent(new ActionEvent(d.bok,ActionEvent.ACTION_PERFORMED,"Okay")); } catch (NumberFormatException expected) { }
   d.cancel.dispatchEvent(new ActionEvent(d.cancel,ActionEvent.ACTION_PERFORMED,"Cancel"));
   });
  } catch (Exception e) { throw new RuntimeException(e); } });
 user.start();
 act("save as PS");
 user.join();
 // Nothing may be written under the name Cancel leaves.
 boolean saved=ps.exists();
 ps.delete();
 assertFalse(saved);
 }

 @Test public void saveAsGifWritesThePictureAsShown() throws Exception
 {
 BufferedImage shown=picture();
 onEdt(() -> x.saveGif("target/test-picture"));
 BufferedImage gif=ImageIO.read(new File("target/test-picture.gif"));
 assertEquals(shown.getWidth(),gif.getWidth());
 // The GIF read back must hold the same pixels as the picture shown.
 assertArrayEquals(pixels(shown),pixels(gif));
 }

 @Test public void printDrawsThePictureOnPageZeroFittedToThePage() throws Exception
 {
 BufferedImage shown=picture();
 int w=shown.getWidth(),h=shown.getHeight();
 BufferedImage page=new BufferedImage(w+40,h+40,BufferedImage.TYPE_INT_RGB);
 PageFormat format=new PageFormat();
 Paper paper=new Paper();
 // The imageable area is larger than the picture, so the fit is 1 and the picture lands unscaled
 // at 20, 20.
 paper.setImageableArea(20,20,w+10,h+10);
 format.setPaper(paper);
 assertEquals(Printable.PAGE_EXISTS,c.print(page.getGraphics(),format,0));
 assertArrayEquals(pixels(shown),page.getRGB(20,20,w,h,null,0,w));
 assertEquals(Printable.NO_SUCH_PAGE,c.print(page.getGraphics(),format,1));
 // a smaller page: the picture is scaled down into it
 page=new BufferedImage(w+40,h+40,BufferedImage.TYPE_INT_RGB);
 // Half the picture's size gives a fit of 0.5; with w = 400 the picture spans x 20 to 220.
 paper.setImageableArea(20,20,w/2,h/2);
 format.setPaper(paper);
 c.print(page.getGraphics(),format,0);
 // The new page image starts black; every pixel right of the scaled picture must stay black.
 int[] outside=page.getRGB(21+w/2,0,w+19-w/2,h+40,null,0,w+19-w/2);
 for (int p:outside) assertEquals(0xff000000,p);
 }

 @Test public void viewFileShowsTheFileReadOnly() throws Exception
 {
 act("view file");
 // The text window is found among the open frames by its title.
 Frame view=Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing()&&"view file".equals(f.getTitle())).findFirst().get();
 JTextArea text=find(view,JTextArea.class);
 assertTrue(text.getText().startsWith("wavelength 1.5418"));
 assertFalse(text.isEditable());
 onEdt(view::dispose);
 }

 /**
  * Depth first through the component tree, returning the first match or null.
  */
 static <T> T find(Component parent,Class<T> type)
 {
 if (type.isInstance(parent)) return type.cast(parent);
 if (parent instanceof java.awt.Container)
  for (Component child:((java.awt.Container)parent).getComponents())
  {
   T found=find(child,type);
   if (found!=null) return found;
  }
 return null;
 }
 }
