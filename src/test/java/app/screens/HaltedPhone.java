/*
 * JUnit runs these class hooks for each subclass, so every test class gets its own phone. The loop
 * is halted, so tests call update directly without the loop racing them.
 */
package app.screens;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import Overloaded.Phone;

/** Test base: the game started in the headless host, taken to the menu and its frame loop halted. */
public abstract class HaltedPhone {
  protected static Phone phone;

  @BeforeClass
  public static void start() throws InterruptedException {
    phone = Phone.atMenu();
    phone.halt();
  }

  @AfterClass
  public static void stop() {
    phone.close();
  }
}
