import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Writes a PostScript page: the header, the procedures the picture is drawn with, text, and the
 * calls to those procedures. PSEND ends the page and closes the file.
 */
class PSoutput
 {
 PrintStream out;

 public PSoutput(String file)
 {
 try
 {
  out=new PrintStream(file);
 }
 catch (FileNotFoundException e)
 {
  System.err.println(e.toString());
  out=new PrintStream(OutputStream.nullOutputStream());
 }
 }

 void PSBEGIN(String creator,String title)
 {
 out.println("%!PS-Adobe-2.0");
 out.println("%%Creator: "+creator);
 out.println("%%Title: "+title);
 out.println("%%EndComments");
 out.println("1 setlinecap 1 setlinejoin 0.5 setlinewidth");
 }

 // x1 y1 x2 y2 line
 void PSLINEDEF()    { out.println("/line { newpath moveto lineto stroke } def"); }
 // x1 y1 x2 y2 width bond
 void PSBONDDEF()    { out.println("/bond { gsave setlinewidth newpath moveto lineto stroke grestore } def"); }
 // x1 y1 x2 y2 width r g b bond_c
 void PSBONDDEF_C()  { out.println("/bond_c { gsave setrgbcolor bond grestore } def"); }
 // x y r grey disc: a grey disc with a black rim
 void PSDISCDEF()    { out.println("/disc { gsave setgray newpath 0 360 arc closepath gsave fill grestore 0 setgray stroke grestore } def"); }
 // x y r r g b disc_c
 void PSDISCDEF_C()  { out.println("/disc_c { gsave setrgbcolor newpath 0 360 arc closepath gsave fill grestore 0 setgray stroke grestore } def"); }
 // x y r edisc: the rim alone
 void PSEDISCDEF()   { out.println("/edisc { newpath 0 360 arc closepath stroke } def"); }
 // x y r fdisc: filled black
 void PSFDISCDEF()   { out.println("/fdisc { newpath 0 360 arc closepath fill } def"); }

 void PSLINE(float x1,float y1,float x2,float y2)
 {
 out.println(x1+" "+y1+" "+x2+" "+y2+" line");
 }

 void PSDISC(float x,float y,float r,float grey)
 {
 out.println(x+" "+y+" "+r+" "+grey+" disc");
 }

 void PSDISC_C(float x,float y,float r,float red,float green,float blue)
 {
 out.println(x+" "+y+" "+r+" "+red+" "+green+" "+blue+" disc_c");
 }

 void PSEDISC(float x,float y,float r)
 {
 out.println(x+" "+y+" "+r+" edisc");
 }

 void PSFONT(String name,float size)
 {
 out.println("/"+name+" findfont "+size+" scalefont setfont");
 }

 void PSTEXTOUT(float x,float y,float angle,String text)
 {
 out.println("gsave "+x+" "+y+" moveto "+angle+" rotate ("+escape(text)+") show grestore");
 }

 void PSCENTERTEXT(float x1,float x2,float y,float angle,String text)
 {
 out.println("gsave "+(x1+x2)/2+" "+y+" moveto "+angle+" rotate ("+escape(text)
   +") dup stringwidth pop -2 div 0 rmoveto show grestore");
 }

 void PSTRANSLATE(float x,float y)
 {
 out.println(x+" "+y+" translate");
 }

 void PSSCALE(float sx,float sy)
 {
 out.println(sx+" "+sy+" scale");
 }

 void PSEND()
 {
 out.println("showpage");
 out.println("%%EOF");
 out.close();
 }

 static String escape(String text)
 {
 return text.replace("\\","\\\\").replace("(","\\(").replace(")","\\)");
 }
 }
