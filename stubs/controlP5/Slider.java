/*
 * Stand-in for the controlP5 library, which no registry reachable here serves. It holds only
 * what Julia_Menge_Animation calls.
 */
package controlP5;

import java.lang.reflect.Field;

import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Bound to the sketch's field of the slider's name: it starts at that field's value, and a click
 * or drag writes the value under the mouse back to it, a whole number for an int field.
 */
public class Slider extends Controller<Slider> {
    
    final Field field;
    float value;
    float min = 0;
    float max = 100;
    int tick_marks = 0;
    int col_tick;
    
    Slider(PApplet sketch, String name){
        super(sketch, name, 100, 10);
        try {
            field = sketch.getClass().getDeclaredField(name);
            field.setAccessible(true);
            value = field.getFloat(sketch);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Kein Feld " + name, e);
        }
    }
    
    public Slider setRange(float min, float max){
        this.min = min;
        this.max = max;
        value = PApplet.constrain(value, min, max);
        return this;
    }
    
    /** With n marks the value snaps to n evenly spaced values from min to max. */
    public Slider setNumberOfTickMarks(int n){
        tick_marks = n;
        return this;
    }
    
    public Slider setColorTickMark(int col){
        col_tick = col;
        return this;
    }
    
    boolean is_int(){
        return field.getType() == int.class;
    }
    
    void draw(){
        sketch.fill(col_bg);
        sketch.rect(x, y, w, h);
        sketch.fill(pressed ? col_ac : col_fg);
        sketch.rect(x, y, PApplet.map(value, min, max, 0, w), h);
        sketch.stroke(col_tick);
        for (int i=0; i<tick_marks; i++){
            float mark_x = x + i*(w-1)/(tick_marks-1);
            sketch.line(mark_x, y, mark_x, y+h-1);
        }
        sketch.noStroke();
        sketch.fill(255);
        sketch.text(is_int() ? PApplet.str(Math.round(value)) : PApplet.nf(value, 0, 2), x+2, y+h/2);
        sketch.text(caption.shown(), x+w+4, y+h/2);
    }
    
    void mouse(int action, float mx, float my){
        if (action != MouseEvent.PRESS && action != MouseEvent.DRAG) return;
        value = PApplet.constrain(PApplet.map(mx, x, x+w-1, min, max), min, max);
        if (tick_marks > 1){
            float step = (max-min)/(tick_marks-1);
            value = min + Math.round((value-min)/step)*step;
        }
        if (is_int()) value = Math.round(value);
        try {
            if (is_int()) field.setInt(sketch, (int) value);
            else field.setFloat(sketch, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
