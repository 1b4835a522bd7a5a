/*
 * Hosts the game: the constructor creates the GameCanvas and shows it at once, and buildUi
 * prepares a name-entry form whose Ok command submits a score and returns to the canvas. buildUi
 * has to run before the form is used, and again before any reuse, since a successful submit clears
 * its fields.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class MIDlet extends javax.microedition.midlet.MIDlet implements CommandListener {
    
    private GameCanvas gameCanvas;
    Display display;
    private TextField nameField;
    Form form;
    private Command okCommand;
    private Alert errorAlert;
    
    public MIDlet() {
        gameCanvas = new GameCanvas(this);
        display = Display.getDisplay(this);
        display.setCurrent(gameCanvas);
    }
    
    protected void destroyApp(boolean unconditional) {
    }
    
    protected void pauseApp() {
        // Pausing is passed to the canvas's hideNotify, so the game reacts as if it had been
        // hidden.
        gameCanvas.hideNotify();
        
    }
    
    protected void startApp() {
    }
    
    public final void buildUi() {
        form = new Form("");
        // The name input is capped at 10 characters.
        nameField = new TextField("Vui lòng nhập tên:", "",10, TextField.ANY);
        errorAlert = new Alert("Nhắc:", "", null, AlertType.ERROR);
        errorAlert.setTimeout(1000);
        form.append(nameField);
        okCommand = new Command("Ok", Command.SCREEN, 1);
        form.addCommand(okCommand);
        form.setCommandListener(this);
    }
    
    public void commandAction(Command c, Displayable d) {
        if(c == okCommand) {
            // An empty name is replaced by a default, and the form stays up so the player can
            // confirm it with a second Ok.
            if(this.nameField.getString().equals("")) {
                nameField.setString("Người chơi");
            } else {
                gameCanvas.submitScore(nameField.getString());
                gameCanvas.enterScoreMenu();
                // Dropping these references before System.gc lets the form's objects be reclaimed
                // once the canvas is shown again.
                form = null;
                nameField = null;
                errorAlert = null;
                okCommand = null;
                System.gc();
                display.setCurrent(gameCanvas);
            }
        }
    }
    public final void openWebsite() {
        try {
            // platformRequest can throw, for instance ConnectionNotFoundException; the exception
            // is only logged here, so the game keeps running.
            platformRequest("http://portal.example/");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
