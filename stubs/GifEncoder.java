import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the GifEncoder that XRDL.saveGif uses, outside code that no registry serves. It takes
 * the producer's pixels and hands them to the JDK's GIF writer (javax.imageio) on the stream.
 */
public class GifEncoder
 {
 private ImageProducer producer;
 private OutputStream out;

 public GifEncoder(ImageProducer producer,OutputStream out)
 {
 this.producer=producer;
 this.out=out;
 }

 public void encode() throws IOException
 {
 PixelGrabber grabber=new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer),0,0,-1,-1,true);
 try
 {
  if (!grabber.grabPixels()) throw new IOException("image not complete");
 }
 catch (InterruptedException e)
 {
  throw new IOException(e);
 }
 int w=grabber.getWidth(),h=grabber.getHeight();
 BufferedImage image=new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
 image.setRGB(0,0,w,h,(int[])grabber.getPixels(),0,w);
 if (!ImageIO.write(image,"gif",out)) throw new IOException("no GIF writer");
 out.flush();
 }
 }
