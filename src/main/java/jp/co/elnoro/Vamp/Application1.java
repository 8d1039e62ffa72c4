package jp.co.elnoro.Vamp;

public class Application1 {

  //Main method
  public static void main(String[] args) {
    Frame1 frame = new Frame1();
    //Center the window
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }
}
