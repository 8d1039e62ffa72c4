package jp.co.elnoro.Vamp;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * This class is responsible for providing localized message.
 */
public class VampBundle {

  /**
   * The singleton instance.
   */
  private static final VampBundle instance = new VampBundle();
  private final ResourceBundle bundle;

  /**
   * Prevents creating an instance.
   */
  private VampBundle() {
      bundle = PropertyResourceBundle.getBundle("Message");
  }

  /**
   * Returns text which matches the specified key.
   *
   * @param key the name of the message.
   * @return the localized text.
   */
  public static String getString(String key) {
    return instance.bundle.getString(key);
  }
}
