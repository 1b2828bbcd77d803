import java.awt.Font;

import javax.swing.JLabel;

/**
 * A JLabel that takes its font with its text; the slider and orientation panels use it.
 */
class JLabel2 extends JLabel
 {
 public JLabel2(String txt)
 {
 super(txt);
 }

 public JLabel2(String txt,Font font)
 {
 super(txt);
 setFont(font);
 }
 }
