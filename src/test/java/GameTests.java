import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The host starts once a JVM, so the tests share one running game, in this order; EXIT ends it, last. */
@RunWith(Suite.class)
@Suite.SuiteClasses({ StartTest.class, MenuScreensTest.class, PlayTest.class, ExitTest.class })
public class GameTests {
}
