/*
 * Modal dialog that asks for a name, a numeric scale and a title, prefilled from the caller's
 * values, and hands the choices back through its package fields. init builds and shows it, which
 * blocks the constructor until action hides it; only the Okay button parses the scale and sets ok.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

   class GET_FN_FAC extends Dialog{

/////////////////////////////////STORING AREAS AND OBJECTS///////////////////////

      Button bok  = new Button("Okay");
      Button cancel = new Button("Cancel");
      TextField tf = new TextField (30);
      TextField tfsc = new TextField (5);
      TextField tftit = new TextField (20);
      String text; private String oldText; String pstitle;
      /**
       * Stays 0.0 unless Okay succeeds.
       */
      float fac; 
      Label l1;      Label l2;      Label l3;
      boolean ok = false;

//////////////////////////////////METHODS//////////////////////////////////

      public GET_FN_FAC(Frame parent, String title,String oldText,
         String pstitle){

          super(parent,title, true);
          this.oldText=oldText; 
          this.pstitle=pstitle;
          // Must follow the assignments above, since init copies oldText and pstitle into the text
          // fields.
          init();

      }

      public boolean action(Event e, Object o){

                       // Enter in the name field also closes the dialog, with ok still false and
                       // fac unchanged.
                       if (e.target == tf){
                                    text = tf.getText();
                         }else if (e.target == tftit){
                                    pstitle = tftit.getText();
                         }else if(e.target == cancel){
                                    text=oldText;
                         }else if (e.target == bok){
                                    // Non-numeric scale text throws NumberFormatException here,
                                    // before ok is set and before hide(), so the dialog stays open.
                                    fac=Double.valueOf(tfsc.getText()).floatValue();
                                    text  = tf.getText();
                                    ok = true;
                                    pstitle = tftit.getText();
                         }

        // Reached for every handled action, so Enter in either text field closes the dialog too.
        hide(); dispose(); return true;
        }

        public void init(){
              Container p = new Panel();
              setLayout( new BorderLayout());
              l1 = new Label("name");
              l2 = new Label("scale");
              l3 = new Label("title");
              add("Center",p);

              p.add(l1); p.add(tf);
              p.add(l2); p.add(tfsc);
              p.add(l3); p.add(tftit);
              tf.setText(oldText);
              // The scale field always opens at 1.0, whatever fac held before.
              tfsc.setText("1.0");
              tftit.setText(pstitle);
              p.add(bok); p.add(cancel);
              pack();
              show();
        }

}
