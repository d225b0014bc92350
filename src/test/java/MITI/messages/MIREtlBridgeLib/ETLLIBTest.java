/*
 * Checks that logging two ETLLIB messages through one MIRLogger records each as its bracketed
 * level, its message id and its text with the arguments filled in, in call order.
 */
package MITI.messages.MIREtlBridgeLib;

import static org.junit.jupiter.api.Assertions.*;

import MITI.util.log.MIRLogger;

import java.util.List;

import org.junit.jupiter.api.Test;

class ETLLIBTest {
	@Test
	void aLoggedMessageShowsItsIdLevelAndTextWithItsArguments() {
		MIRLogger log = new MIRLogger();
		ETLLIB.MSG_PROCESS_RT_TASK.log(log, "run", "design/task");
		// The count is passed as an int, and the expected text shows it filled in as "2", just
		// like the string argument.
		ETLLIB.MSG_PARSE_ERROR.log(log, "DB", 2);
		assertEquals(List.of("[INFO] ETLLIB_I0031: Processing runtime transformation task: 'run' based on design task at 'design/task'",
				"[ERROR] ETLLIB_E0050: Connection 'DB' encountered 2 expression parsing errors."), log.getMessages());
	}
}
