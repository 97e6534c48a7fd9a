/*
 * Stand-in for the controlP5 library, which no registry reachable here serves. It holds only
 * what Julia_Menge_Animation calls.
 */
package controlP5;

/**
 * A controller's caption, shown in upper case unless toUpperCase(false) turns that off.
 */
public class Label {
    
    String text;
    boolean upper_case = true;
    
    Label(String text){
        this.text = text;
    }
    
    public Label toUpperCase(boolean upper_case){
        this.upper_case = upper_case;
        return this;
    }
    
    String shown(){
        return upper_case ? text.toUpperCase() : text;
    }
}
