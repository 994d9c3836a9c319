/*
 * Captures standard output while test.Test runs with no arguments, restores it even if the run
 * throws, and checks the two item ids printed, each followed by the platform line separator.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

class TestMainTest {

	@org.junit.jupiter.api.Test
	void printsTheItemIdsOfTheSampleStatements() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(String.format("1sdffsdffdfsdfsdfdfsddssdfsdsdsdfsdfdfdssdd%nItemProdutNew12%n"),
				printed.toString());
	}
}
