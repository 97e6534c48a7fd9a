/*
 * A Processing sketch draws a Julia set of z -> z^2 + c into an image each frame, with c rotated
 * by the angle t, and scales it to the window. A second window, the inner Kontrollzentrum, uses
 * ControlP5 sliders and buttons to write the outer fields that the main draw reads, so both draw
 * loops share that state. Resolution and iteration changes are staged in the _new fields and
 * applied only when not recording. Recording sweeps t from 0 to TWO_PI and saves each frame as a
 * numbered PNG under data_path, and autoplay replays those files instead of computing.
 */
import controlP5.Button;
import controlP5.ControlP5;
import controlP5.Slider;

import java.io.File;

import processing.core.PApplet;
import processing.core.PImage;

public class Julia_Menge_Animation extends PApplet {
    
    
    
    /**
     * While recording, t advances by this amount per saved frame, so a sweep from 0 to TWO_PI
     * gives roughly 629 files.
     */
    float t_stepsize = 0.01f;
    int screen_width = 500;
    int screen_height = 500;
    //Julia-Menge Variablen:
    int max_iterations = 100;
    /**
     * The _new fields are written by the control window each frame and copied into the live fields
     * by the main draw only when recording is off, so every saved frame of one recording has the
     * same size and iteration limit.
     */
    int max_iterations_new = max_iterations;
    float t = PI;
    int col_sat = 200;
    //Farben
    int col_r;
    int col_g;
    int col_b;
    int img_width = 400;
    int img_height = 400;
    int img_width_new = img_width;
    int img_height_new = img_height;
    float c_real = 0.7885f;
    float c_imaginaer = 0.7885f;
    PImage img;
    PImage img_autoplay;
    boolean autoplay = false;
    boolean recording = false;
    boolean save_image = false;
    /**
     * Starting at -1 means the first frame after recording starts is rendered but not saved and
     * does not advance t, so the saved files begin at 0.png.
     */
    int recording_counter = -1;
    int autoplay_speed = 2;
    /**
     * Holds the number of entries in data_path. It is set in setup and refreshed on each recording
     * frame, and the autoplay frame index depends on it.
     */
    int autoplay_pic_num;
    String data_path = "data/data_main/";
    
    public void setup(){
        surface.setResizable(true);
        surface.setSize(screen_width,screen_height);
        frameRate(60);
        
        String[] args = {"Julia-Menge"};
        Kontrollzentrum kontrollzentrum = new Kontrollzentrum();
        // Kontrollzentrum is an inner class, so the second sketch runs its own draw loop in its
        // own window while reading and writing this instance's fields.
        PApplet.runSketch(args, kontrollzentrum);
        
        
        String path = sketchPath(data_path);
        String[] filenames = listFileNames(path);
        autoplay_pic_num = filenames.length;
    }
    
    public void draw(){
        
        if (autoplay && autoplay_pic_num >= autoplay_speed){
            // Frame index is autoplay_speed*(frameCount % (autoplay_pic_num/autoplay_speed)). With
            // 100 files and speed 2 it cycles 0, 2, …, 98. The divisor is integer, so autoplay
            // waits for at least autoplay_speed files. Files are assumed to be named 0.png upward.
            img_autoplay = loadImage(data_path+str(autoplay_speed*(frameCount%(autoplay_pic_num/autoplay_speed)))+".png");
            image(img_autoplay, 0,0,width,height);
        }
        
        
        
        if (!autoplay){
            
            // The image is rebuilt every frame at the current img_width x img_height, so a staged
            // resolution change shows up on the frame after it is applied.
            img = createImage(img_width, img_height, RGB);
            img.loadPixels();
            for (int x=0; x<img_width; x++){
                for (int y=0; y<img_height; y++){
                    img.pixels[y*img_width+x] = color(0,0,255);
                }
            }
            
            for (int x=0; x<img_width; x++){
                for (int y=0; y<img_height; y++){
                    // Each pixel is mapped onto [-2, 2) on both axes. For example, x = 200 of 400
                    // gives a = 0.
                    double a = map(x, 0, img_width, -2, 2);
                    double b = map(y, 0, img_height, -2, 2);
                    int n;
                    // z -> z^2 + c, with c = c_real*cos(t) + i*c_imaginaer*sin(t)
                    for(n=0; n<max_iterations; n++){
                        double a_new = a*a-b*b;
                        double b_new = 2*a*b;
                        a = a_new + c_real*cos(t);
                        b = b_new + c_imaginaer*sin(t);
                        // The escape test squares the sum a+b and compares it with 100. For
                        // example, a = 6 and b = 5 gives 121, which stops the loop.
                        if ((a+b)*(a+b) > pow(10, 2)){
                            break;
                        }
                    }
                    
                    // If n reached max_iterations, the point never escaped and is painted black.
                    // Any smaller n is coloured by its escape count.
                    int col = color(0);
                    if (n<max_iterations) col = calc_color(n);
                    if (n==max_iterations) col = color(0);
                    img.pixels[y*img_width+x] = col;
                }
            }
            img.updatePixels();
            
            image(img, 0,0,width,height);
            
            // t is advanced only after the save, so each file holds the image rendered with the t
            // it was saved at.
            if (t<=TWO_PI && recording){
                if (recording_counter>=0){
                    img.save(data_path+str(recording_counter)+".png");
                    t += t_stepsize;
                }
                recording_counter++;
                
                String path = sketchPath(data_path);
                String[] filenames = listFileNames(path);
                autoplay_pic_num = filenames.length;
            }
            
            // Once t passes TWO_PI, recording switches itself off. The caption is reset here
            // because the control window does not see this change.
            if (t>=TWO_PI && recording){
                println("Aufnahme erfolgreich Beendet! (c = "+str(c_real)+" + "+str(c_imaginaer)+"i, Auflösung: "+str(img_width)+"x"+str(img_height)+", Maximale Anzahl Iterationen: "+str(max_iterations)+")");
                recording = false;
                knoepfe[1].setCaptionLabel("Aufnahme: OFF");
            }
            
            if (!recording){
                img_width = img_width_new;
                img_height = img_height_new;
                max_iterations = max_iterations_new;
            }
            
            if (save_image){
                // New images are named by counting what is already in the images folder and adding
                // one. With three files present, the next save is 4.png. The file holds the image
                // at its own resolution, not at the window size.
                String path = sketchPath("images");
                String[] filenames = listFileNames(path);
                int images_num = filenames.length;
                println("Bild gespeichert!");
                img.save("images/"+str(images_num+1)+".png");
                save_image = false;
            }
            
        }
        
    }
    
    /**
     * Maps the iteration count from [0, 251-col_sat] onto [-5, 12.5], then scales blue, green and
     * red by Gaussian bumps centred at 0, 6 and 12. With col_sat 200, n = 0 gives blue about
     * 0.08*col_b, and n = 51 gives red about 0.975*col_r. Higher counts run past 12.5 and fade
     * out.
     */
    public int calc_color(int iterations){
        float gradient = map(iterations, 0, 251-col_sat, -5, 12.5f);
        int col_blue = parseInt(exp(-0.1f*sq(gradient))*col_b);
        int col_green = parseInt(exp(-0.1f*sq(gradient-6))*col_g);
        int col_red = parseInt(exp(-0.1f*sq(gradient-12))*col_r);
        
        return (color(col_red, col_green, col_blue));
    }
    
    /**
     * A missing path or a plain file gives an empty array, so the counts built from it become 0.
     */
    public String[] listFileNames(String dir) {
        File file = new File(dir);
        if (file.isDirectory()) {
            return file.list();
        } else {
            // If it's not a directory
            return new String[0];
        }
    }
    
    /**
     * These arrays live in the outer class so the main draw can relabel a button. sliders1 holds
     * the live rendering parameters and sliders2 the autoplay speed.
     */
    Slider sliders1[] = new Slider[10];
    Slider sliders2[] = new Slider[1];
    Button knoepfe[] = new Button[3];
    public class Kontrollzentrum extends PApplet{
        
        ControlP5 cp5;
        /**
         * Each field is seeded from the outer value. ControlP5 links a slider to the field whose
         * name matches the slider's name string.
         */
        float t_slider = t;
        int img_res = img_width;
        int max_iterations_slider = max_iterations;
        float speed = 0;
        float c_real_slider = c_real;
        float c_imaginaer_slider = c_imaginaer;
        int autoplay_speed_slider = autoplay_speed;
        int col_r_slider = 255;
        int col_g_slider = 255;
        int col_b_slider = 255;
        int col_sat_slider = col_sat;
        
        int slider_bg_on = color(0,20,70);
        int slider_fg_on = color(0,30,150);
        int slider_ac_on = color(0,100,200);
        int slider_bg_off = color(10);
        int slider_fg_off = color(10);
        int slider_ac_off = color(10);
        
        int button_bg_on = color(0,20,70);
        int button_fg_on = color(0,30,150);
        int button_ac_on = color(0,100,200);
        
        /**
         * Runs before setup and fixes the control window at 300x320.
         */
        public void settings(){
            size(300,320);
        }
        
        public void setup(){
            background(30);
            cp5 = new ControlP5(this);
            
            // The name strings must match the fields above. The button names likewise call the
            // methods of the same name when clicked.
            sliders1[0] = cp5.addSlider("t_slider").setPosition(50,20).setRange(0,TWO_PI).setCaptionLabel("t");
            // One resolution value drives both width and height, so the rendered image is always
            // square.
            sliders1[1] = cp5.addSlider("img_res").setPosition(50,40).setRange(10,4000).setCaptionLabel("Aufloesung");
            sliders1[2] = cp5.addSlider("max_iterations_slider").setPosition(50,60).setRange(10,500).setCaptionLabel("Iterationen");
            sliders1[3] = cp5.addSlider("speed").setPosition(50,80).setRange(0,0.2f).setCaptionLabel("Geschwindigkeit");
            sliders1[4] = cp5.addSlider("c_real_slider").setPosition(50,100).setRange(0,1).setCaptionLabel("Realanteil von c");
            sliders1[5] = cp5.addSlider("c_imaginaer_slider").setPosition(50,120).setRange(0,1).setCaptionLabel("Imaginaerteil von c");
            sliders1[6] = cp5.addSlider("col_r_slider").setPosition(50,140).setRange(0,255).setCaptionLabel("Rotanteil");
            sliders1[7] = cp5.addSlider("col_g_slider").setPosition(50,160).setRange(0,255).setCaptionLabel("Gruenanteil");
            sliders1[8] = cp5.addSlider("col_b_slider").setPosition(50,180).setRange(0,255).setCaptionLabel("Blauanteil");
            sliders1[9] = cp5.addSlider("col_sat_slider").setPosition(50,200).setRange(0,250).setCaptionLabel("Saettigung");
            
            sliders2[0] = cp5.addSlider("autoplay_speed_slider").setPosition(50,280).setRange(1,10).setCaptionLabel("Geschwindigkeit");
            sliders2[0].setNumberOfTickMarks(10).setColorTickMark(30);
            
            knoepfe[0] = cp5.addButton("toggle_autoplay").setPosition(50,220).setCaptionLabel("Autoplay: OFF");
            knoepfe[1] = cp5.addButton("toggle_recording").setPosition(140,220).setCaptionLabel("Aufnahme: OFF");
            knoepfe[2] = cp5.addButton("save_image").setPosition(50,250).setCaptionLabel("Bild speichern");
            
            // The bright colours mark the group currently in use. sliders2 starts dimmed because
            // autoplay starts off.
            for (int i=0; i<sliders1.length; i++){
                sliders1[i].setColorBackground(slider_bg_on).setColorForeground(slider_fg_on).setColorActive(slider_ac_on).getCaptionLabel().toUpperCase(false);
            }
            for (int i=0; i<sliders2.length; i++){
                sliders2[i].setColorBackground(slider_bg_off).setColorForeground(slider_fg_off).setColorActive(slider_ac_off).getCaptionLabel().toUpperCase(false);
            }
            for (int i=0; i<knoepfe.length; i++){
                knoepfe[i].setColorBackground(button_bg_on).setColorForeground(button_fg_on).setColorActive(button_ac_on).getCaptionLabel().toUpperCase(false);
            }
            
        }
        
        /**
         * Runs every control frame. While recording, t is left to the main draw. Otherwise, a
         * nonzero speed adds to t each frame, and a zero speed makes t follow the slider. The c
         * and colour values are copied even during a recording.
         */
        public void draw(){
            if (!recording){
                if (speed!=0) t += speed;
                else t = t_slider;
            }
            img_width_new = img_res;
            img_height_new = img_res;
            max_iterations_new = max_iterations_slider;
            c_real = c_real_slider;
            c_imaginaer = c_imaginaer_slider;
            autoplay_speed = autoplay_speed_slider;
            col_r = col_r_slider;
            col_g = col_g_slider;
            col_b = col_b_slider;
            col_sat = col_sat_slider;
        }
        
        /**
         * Only the colours and caption change here. The dimmed sliders still move their values.
         */
        public void toggle_autoplay(){
            autoplay = !autoplay;
            
            if (!autoplay){
                for (int i=0; i<sliders1.length; i++){
                    sliders1[i].setColorBackground(slider_bg_on).setColorForeground(slider_fg_on).setColorActive(slider_ac_on);
                }
                for (int i=0; i<sliders2.length; i++){
                    sliders2[i].setColorBackground(slider_bg_off).setColorForeground(slider_fg_off).setColorActive(slider_ac_off);
                }
                knoepfe[0].setCaptionLabel("Autoplay: OFF");
            }
            
            if (autoplay){
                for (int i=0; i<sliders2.length; i++){
                    sliders2[i].setColorBackground(slider_bg_on).setColorForeground(slider_fg_on).setColorActive(slider_ac_on);
                }
                for (int i=0; i<sliders1.length; i++){
                    sliders1[i].setColorBackground(slider_bg_off).setColorForeground(slider_fg_off).setColorActive(slider_ac_off);
                }
                knoepfe[0].setCaptionLabel("Autoplay: ON");
            }
            
        }
        
        /**
         * Starting a recording restarts the sweep at t = 0 with the counter at -1. Stopping early
         * keeps the files already written.
         */
        public void toggle_recording(){
            recording = !recording;
            
            if (!recording) knoepfe[1].setCaptionLabel("Aufnahme: OFF");
            
            if (recording){
                knoepfe[1].setCaptionLabel("Aufnahme: ON");
                t = 0;
                recording_counter = -1;
            }
        }
        
        public void save_image(){
            save_image = true;
        }
        
    }
    
    /**
     * Launches the main sketch by class name and appends any command-line arguments.
     */
    static public void main(String[] passedArgs) {
        String[] appletArgs = new String[] { "Julia_Menge_Animation" };
        if (passedArgs != null) {
            PApplet.main(concat(appletArgs, passedArgs));
        } else {
            PApplet.main(appletArgs);
        }
    }
}
