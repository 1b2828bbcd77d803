/*
 * Modal dialog that reads one number, prefilled with 1.0, and leaves it in result. The constructor
 * wires the listeners, lays out the field and buttons, then shows the dialog, so it returns only
 * after a listener disposes it; the caller then reads result.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

   class NumberInputDialog extends Dialog{

/////////////////////////////////STORING AREAS AND OBJECTS///////////////////////

      Button okButton  = new Button("Okay");
      Button cancelButton = new Button("Cancel");
      TextField valueField;
      /**
       * Only this text seeds the field; defaultValue is used just on Cancel, so opening with 5.0
       * still shows 1.0.
       */
      String text = "1.0";
      private double defaultValue; 
      double result;

//////////////////////////////////METHODS//////////////////////////////////

      public NumberInputDialog(Frame parent, String title,double defaultValue){

          super(parent,title, true);
          requestFocus();
          valueField = new TextField(10);
          this.defaultValue = defaultValue;

          // cancelling keeps the value the dialog was opened with
          cancelButton.addActionListener(new ActionListener(){
              public void actionPerformed(ActionEvent e){
                        result=NumberInputDialog.this.defaultValue;
                        dispose();
               }
          } );
          okButton.addActionListener(new ActionListener(){
              public void actionPerformed(ActionEvent e){
                      // Invalid text throws NumberFormatException before dispose, so the dialog
                      // stays open.
                      result=Double.parseDouble(valueField.getText());
                        dispose();
               }
          } );
          // Enter in the field commits the value just like Okay.
          valueField.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                      result=Double.parseDouble(valueField.getText());
                        dispose();
               }
           } );
              Container p = new Panel();
              setLayout( new BorderLayout());
              add("Center",p);
              p.add(valueField);
              valueField.setText(text);
              p.add(okButton); p.add(cancelButton);
              pack();
              // Blocks until dispose because the dialog is modal.
              show();
      }

}
