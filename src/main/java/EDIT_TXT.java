import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window titled title that shows the text of file in a text area of rows by cols, editable only
 * where editable says so. Closing it disposes this window alone.
 */
class EDIT_TXT extends JFrame
 {
 JTextArea textArea;

 public EDIT_TXT(String file,String title,int rows,int cols,boolean editable) throws IOException
 {
 super(title);
 textArea=new JTextArea(rows,cols);
 try (FileReader in=new FileReader(file))
 {
  textArea.read(in,null);
 }
 textArea.setEditable(editable);
 getContentPane().add(new JScrollPane(textArea));
 setDefaultCloseOperation(DISPOSE_ON_CLOSE);
 pack();
 setVisible(true);
 }
 }
