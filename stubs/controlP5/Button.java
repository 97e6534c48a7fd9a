/*
 * Stand-in for the controlP5 library, which no registry reachable here serves. It holds only
 * what Julia_Menge_Animation calls.
 */
package controlP5;

import java.lang.reflect.Method;

import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * A click calls the sketch's method of the button's name, with no arguments.
 */
public class Button extends Controller<Button> {
    
    final Method method;
    
    Button(PApplet sketch, String name){
        super(sketch, name, 80, 20);
        try {
            method = sketch.getClass().getMethod(name);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Keine Methode " + name, e);
        }
    }
    
    void draw(){
        sketch.fill(pressed ? col_ac : inside(sketch.mouseX, sketch.mouseY) ? col_fg : col_bg);
        sketch.rect(x, y, w, h);
        sketch.fill(255);
        sketch.text(caption.shown(), x+4, y+h/2);
    }
    
    void mouse(int action, float mx, float my){
        if (action != MouseEvent.RELEASE || !inside(mx, my)) return;
        try {
            method.invoke(sketch);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
