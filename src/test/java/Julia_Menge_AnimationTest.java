/*
 * Runs the Julia set sketch in real windows and checks what a user sees and causes: later jobs
 * move sliders and press buttons in the Kontrollzentrum through the robot, then watch the sketch's
 * fields, its finished images, screen pixels, printed output and files in the temporary folder.
 * Every job shares the one sketch started in start(), so each job builds on the slider values the
 * earlier jobs left, and several jobs reset sliders at their end. Drawing runs apart from the test
 * thread, so results are awaited with waitFor, not read at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import controlP5.Controller;
import controlP5.Label;
import processing.core.PApplet;
import processing.core.PImage;

/**
 * Starts the sketch once, as main does but in a temporary sketch folder, and goes through the
 * jobs in their order, driving the Kontrollzentrum window with the mouse.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Julia_Menge_AnimationTest {
    
    static Julia_Menge_Animation sketch = new Julia_Menge_Animation();
    static File sketch_folder;
    /**
     * Collects everything the sketch prints; jobs 5 and 7 search it for their messages.
     */
    static ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static Robot robot;
    
    interface Condition { boolean met() throws Exception; }
    
    @BeforeClass
    public static void start() throws Exception {
        // Autoflush is on, so each println is in printed as soon as it returns.
        System.setOut(new PrintStream(printed, true));
        sketch_folder = Files.createTempDirectory("julia").toFile();
        // The sketch path puts the sketch's data/data_main and images folders inside the temporary
        // folder.
        PApplet.runSketch(new String[]{"--sketch-path=" + sketch_folder, "Julia_Menge_Animation"}, sketch);
        robot = new Robot();
        // A 40 ms pause follows each robot event, so a press and its release reach the sketch as
        // separate, spaced events.
        robot.setAutoDelay(40);
        // Ready means the control window is showing, knoepfe[2] has been created and a first image
        // exists.
        waitFor(() -> window("Kontrollzentrum") != null && sketch.knoepfe[2] != null && sketch.img != null);
        Thread.sleep(500);
    }
    
    static void waitFor(Condition condition) throws Exception {
        // Polls every 20 ms for up to 30 seconds, then fails with a message; an exception thrown
        // by the condition ends the wait at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.met()){
            assertTrue("Zeit abgelaufen", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
    
    /** The canvas of the window with this title. */
    static Component window(String title){
        for (Frame frame : Frame.getFrames()){
            // Component 0 of the content pane is taken as the sketch's drawing surface; null means
            // no frame with this title is showing yet.
            if (frame.getTitle().equals(title) && frame.isShowing()) return ((JFrame) frame).getContentPane().getComponent(0);
        }
        return null;
    }
    
    /** (x, y) in the Kontrollzentrum window on the screen. */
    static Point screen(int x, int y){
        Point origin = window("Kontrollzentrum").getLocationOnScreen();
        return new Point(origin.x + x, origin.y + y);
    }
    
    static void click(int x, int y){
        Point point = screen(x, y);
        robot.mouseMove(point.x, point.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }
    
    /** Sets the slider at height y to the value at x pixels from its left end (0 to 99). */
    static void slide(int y, int x){
        // The slider's left end is assumed at x 50, and y+5 is the middle of a 10-pixel slider;
        // Slider.mouse maps offsets 0..99 onto min..max, so x 99 gives max.
        click(50 + x, y + 5);
    }
    
    static int colour(int x, int y){
        Point point = screen(x, y);
        // Dropping the alpha byte lets results be compared with plain 0xRRGGBB values.
        return robot.getPixelColor(point.x, point.y).getRGB() & 0xffffff;
    }
    
    static boolean shows_text(int x, int y, int w, int h){
        int[] pixels = robot.createScreenCapture(new Rectangle(screen(x, y), new Dimension(w, h))).getRGB(0, 0, w, h, null, 0, w);
        // White text has a blue byte of 255, so any pixel above 200 in blue counts as text.
        return Arrays.stream(pixels).anyMatch(c -> (c & 0xff) > 200);
    }
    
    static String caption(Controller<?> controller) throws Exception {
        // Reading the field gives the caption as set, not the upper-cased form Label.shown()
        // draws.
        Field text = Label.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(controller.getCaptionLabel());
    }
    
    /** An image that draw() began after this call, once it is finished. */
    static PImage next_image() throws Exception {
        // Two changes of img are awaited: the first skips any image in progress at call time, the
        // second shows the next one has been handed over, so the returned image is no longer being
        // filled.
        PImage old_image = sketch.img;
        waitFor(() -> sketch.img != old_image);
        PImage image = sketch.img;
        waitFor(() -> sketch.img != image);
        return image;
    }
    
    static String[] recorded(){
        return sketch.listFileNames(sketch_folder + "/data/data_main");
    }
    
    static void delete_recording(){
        for (String name : recorded()) new File(sketch_folder, "data/data_main/" + name).delete();
    }
    
    @Test
    public void job1_start_opens_both_windows_with_all_controls() throws Exception {
        // The sketch's window is 500 by 500 and resizable, the control window 300 by 320.
        assertEquals(new Dimension(500, 500), window("Julia_Menge_Animation").getSize());
        assertTrue(((Frame) javax.swing.SwingUtilities.getWindowAncestor(window("Julia_Menge_Animation"))).isResizable());
        assertEquals(new Dimension(300, 320), window("Kontrollzentrum").getSize());
        
        String captions = "";
        for (Controller<?> control : sketch.sliders1) captions += caption(control) + ",";
        for (Controller<?> control : sketch.sliders2) captions += caption(control) + ",";
        for (Controller<?> control : sketch.knoepfe) captions += caption(control) + ",";
        assertEquals("t,Aufloesung,Iterationen,Geschwindigkeit,Realanteil von c,Imaginaerteil von c,Rotanteil,"
                + "Gruenanteil,Blauanteil,Saettigung,Geschwindigkeit,Autoplay: OFF,Aufnahme: OFF,Bild speichern,", captions);
        // White caption text right of each slider and on each button
        for (int y : new int[]{20, 40, 60, 80, 100, 120, 140, 160, 180, 200, 280}) assertTrue(shows_text(152, y, 100, 10));
        // The three button areas: Autoplay at (50, 220), Aufnahme at (140, 220), Bild speichern at
        // (50, 250).
        assertTrue(shows_text(50, 220, 80, 20) && shows_text(140, 220, 80, 20) && shows_text(50, 250, 80, 20));
    }
    
    @Test
    public void job2_render_draws_the_julia_set_and_follows_its_sliders() throws Exception {
        PImage image = next_image();
        assertEquals(400, image.width);
        // Index 200*400+200 is row 200, column 200, the centre of the 400-wide image, which must
        // be opaque black, while the corner pixel 0 must not be.
        assertEquals(0xff000000, image.pixels[200*400+200]);
        assertTrue(image.pixels[0] != 0xff000000);
        
        // Iterationen, Aufloesung, t, Realanteil von c, Imaginaerteil von c
        int[][] sliders = {{60, 0}, {40, 2}, {20, 12}, {100, 0}, {120, 0}};
        // Each pair is {slider y, x offset}; the image after the move must differ from one
        // finished before it.
        for (int[] slider : sliders){
            int[] before = next_image().pixels;
            slide(slider[0], slider[1]);
            waitFor(() -> !Arrays.equals(next_image().pixels, before));
        }
        // With Aufloesung at offset 2 the image is 91 pixels wide, the width later jobs restore.
        assertEquals(91, next_image().width);
    }
    
    @Test
    public void job3_animate_advances_t_by_the_speed() throws Exception {
        // Geschwindigkeit at full speed must push t up by more than 1; with speed and t both set
        // to 0, t must then stay at 0.
        slide(80, 99);
        float t = sketch.t;
        waitFor(() -> sketch.t > t + 1);
        slide(80, 0);
        slide(20, 0);
        waitFor(() -> sketch.t == 0);
    }
    
    @Test
    public void job4_colour_sliders_set_the_palette() throws Exception {
        slide(140, 0);
        slide(160, 0);
        // Rotanteil and Gruenanteil at 0 leave only blue; Blauanteil at 0 later turns every pixel
        // opaque black.
        waitFor(() -> Arrays.stream(next_image().pixels).allMatch(c -> (c & 0xffff00) == 0));
        assertTrue(Arrays.stream(next_image().pixels).anyMatch(c -> (c & 0xff) > 0));
        int[] before = next_image().pixels;
        slide(200, 0);
        waitFor(() -> !Arrays.equals(next_image().pixels, before));
        slide(180, 0);
        waitFor(() -> Arrays.stream(next_image().pixels).allMatch(c -> c == 0xff000000));
        slide(140, 99);
        slide(160, 99);
        slide(180, 99);
    }
    
    @Test
    public void job5_record_saves_one_sweep_of_frames() throws Exception {
        delete_recording();
        slide(40, 0);
        slide(20, 99);
        // Aufloesung 0 gives 10-pixel images, and t near its top means the sweep is about to wrap.
        waitFor(() -> sketch.img_width == 10 && sketch.t > 6);
        click(180, 230);
        // Recording is awaited until t has restarted below 1, the start of a sweep.
        waitFor(() -> sketch.recording && sketch.t < 1);
        assertEquals("Aufnahme: ON", caption(sketch.knoepfe[1]));
        slide(40, 2);
        waitFor(() -> !sketch.recording);
        assertEquals("Aufnahme: OFF", caption(sketch.knoepfe[1]));
        assertTrue(printed.toString().contains("Aufnahme erfolgreich Beendet! (c = "));
        // One sweep gives 629 frames, numbered 0 to 628, each 10 pixels wide despite Aufloesung
        // changing mid-recording.
        assertEquals(629, recorded().length);
        assertEquals(10, sketch.loadImage(sketch_folder + "/data/data_main/628.png").width);
        assertEquals(91, next_image().width);
    }
    
    @Test
    public void job6_autoplay_plays_the_recording_once_there_are_enough_frames() throws Exception {
        // A recording of slow frames, ended after its first: fewer frames than the speed of 10.
        delete_recording();
        // Aufloesung 25, Iterationen at full (500) and autoplay speed at full make frames slow, so
        // stopping after the first file leaves fewer frames than the speed value.
        slide(40, 25);
        slide(60, 99);
        slide(280, 99);
        waitFor(() -> sketch.img_width > 1000 && sketch.max_iterations == 500);
        click(180, 230);
        waitFor(() -> recorded().length >= 1);
        click(180, 230);
        waitFor(() -> !sketch.recording);
        assertTrue(sketch.autoplay_pic_num < 10);
        
        click(90, 230);
        waitFor(() -> sketch.autoplay);
        assertEquals("Autoplay: ON", caption(sketch.knoepfe[0]));
        int frame = sketch.frameCount;
        waitFor(() -> sketch.frameCount > frame + 10);
        // The two slider groups swap their colours: t's full bar goes dark, the speed's lights up.
        waitFor(() -> colour(145, 25) == 0x0a0a0a && colour(145, 282) == 0x001e96);
        
        slide(280, 50);
        // Offset 50 on the autoplay speed slider gives speed 6; offset 0 must then produce an
        // autoplay image.
        waitFor(() -> sketch.autoplay_speed == 6);
        slide(280, 0);
        waitFor(() -> sketch.img_autoplay != null);
        
        click(90, 230);
        waitFor(() -> !sketch.autoplay && colour(145, 25) == 0x001e96);
        assertEquals("Autoplay: OFF", caption(sketch.knoepfe[0]));
        // Aufloesung and Iterationen go back so later jobs render quickly.
        slide(40, 2);
        slide(60, 0);
        next_image();
    }
    
    @Test
    public void job7_save_image_numbers_the_files_in_images() throws Exception {
        click(90, 260);
        waitFor(() -> new File(sketch_folder, "images/1.png").exists());
        click(90, 260);
        waitFor(() -> new File(sketch_folder, "images/2.png").exists());
        // Exactly two files means each press wrote one numbered file and nothing else.
        assertEquals(2, new File(sketch_folder, "images").list().length);
        assertTrue(printed.toString().contains("Bild gespeichert!"));
    }
    
    @Test
    public void calc_color_puts_blue_green_and_red_along_the_iterations(){
        // Sorted by name this test runs before job1; it uses its own sketch object that is never
        // started, so it needs no window.
        Julia_Menge_Animation palette = new Julia_Menge_Animation();
        palette.col_r = 255;
        palette.col_g = 255;
        palette.col_b = 100;
        palette.col_sat = 200;
        // Iterations 0..51 map onto -5..12.5: blue peaks at 0, green at 6, red at 12.
        assertEquals(0xff000008, palette.calc_color(0));
        int green = palette.calc_color(32);
        // Shifts extract channels from ARGB: >>16 red, >>8 green, the low byte blue.
        assertTrue((green >> 8 & 0xff) > 250 && (green >> 16 & 0xff) < 10 && (green & 0xff) < 10);
        int red = palette.calc_color(50);
        assertTrue((red >> 16 & 0xff) > 250 && (red >> 8 & 0xff) < 10 && (red & 0xff) == 0);
    }
}
