/*
 * Stand-in for the controlP5 library, which no registry reachable here serves. It holds only
 * what Julia_Menge_Animation calls.
 */
package controlP5;

import processing.core.PApplet;

/**
 * What a slider and a button share: the sketch, position, size, colours and caption. The
 * setters return the controller itself, so that they can be chained.
 */
public abstract class Controller<T extends Controller<T>> {
    
    final PApplet sketch;
    final Label caption;
    float x, y;
    final float w, h;
    int col_bg, col_fg, col_ac;
    boolean pressed = false;
    
    Controller(PApplet sketch, String name, float w, float h){
        this.sketch = sketch;
        this.caption = new Label(name);
        this.w = w;
        this.h = h;
    }
    
    @SuppressWarnings("unchecked")
    T self(){
        return (T) this;
    }
    
    public T setPosition(float x, float y){
        this.x = x;
        this.y = y;
        return self();
    }
    
    public T setCaptionLabel(String text){
        caption.text = text;
        return self();
    }
    
    public T setColorBackground(int col){
        col_bg = col;
        return self();
    }
    
    public T setColorForeground(int col){
        col_fg = col;
        return self();
    }
    
    public T setColorActive(int col){
        col_ac = col;
        return self();
    }
    
    public Label getCaptionLabel(){
        return caption;
    }
    
    boolean inside(float mx, float my){
        return mx >= x && mx < x+w && my >= y && my < y+h;
    }
    
    abstract void draw();
    
    /** Mouse event with the action of processing.event.MouseEvent, only while pressed. */
    abstract void mouse(int action, float mx, float my);
}
