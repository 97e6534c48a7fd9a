/*
 * Stand-in for the controlP5 library, which no registry reachable here serves. It holds only
 * what Julia_Menge_Animation calls.
 */
package controlP5;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Draws its controllers in the sketch's window after each of its draw() calls and passes that
 * window's mouse events on to them.
 */
public class ControlP5 {
    
    final PApplet sketch;
    final ArrayList<Controller<?>> controllers = new ArrayList<>();
    
    public ControlP5(PApplet sketch){
        this.sketch = sketch;
        sketch.registerMethod("draw", this);
        sketch.registerMethod("mouseEvent", this);
    }
    
    public Slider addSlider(String name){
        Slider slider = new Slider(sketch, name);
        controllers.add(slider);
        return slider;
    }
    
    public Button addButton(String name){
        Button button = new Button(sketch, name);
        controllers.add(button);
        return button;
    }
    
    public void draw(){
        sketch.pushStyle();
        sketch.noStroke();
        sketch.textSize(10);
        sketch.textAlign(PApplet.LEFT, PApplet.CENTER);
        for (Controller<?> c : controllers) c.draw();
        sketch.popStyle();
    }
    
    public void mouseEvent(MouseEvent e){
        for (Controller<?> c : controllers){
            if (e.getAction() == MouseEvent.PRESS) c.pressed = c.inside(e.getX(), e.getY());
            if (c.pressed) c.mouse(e.getAction(), e.getX(), e.getY());
            if (e.getAction() == MouseEvent.RELEASE) c.pressed = false;
        }
    }
}
