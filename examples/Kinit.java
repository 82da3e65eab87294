/*
 * Runs an initial-ticket request from the command line. It asks for a principal and password
 * through Krb5CallbackHandler and builds a KrbAsReqBuilder from them. It then prints the
 * credentials that builder.action() yields. It exits with status 1 when the name or password is
 * missing or when the KDC answers with a KrbException.
 */
import com.ibm.security.auth.callback.Krb5CallbackHandler;
import com.ibm.security.krb5.KrbAsReqBuilder;
import com.ibm.security.krb5.KrbException;
import com.ibm.security.krb5.PrincipalName;

import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

// Gets an initial ticket (a TGT) from the KDC and prints it:
//   java -Djava.security.krb5.conf=FILE -cp target/classes examples/Kinit.java
public class Kinit
{
    public static void main(String[] args) throws Exception
    {
        NameCallback name = new NameCallback("Principal: ");
        PasswordCallback password = new PasswordCallback("Password: ", false);
        new Krb5CallbackHandler().handle(new Callback[] { name, password });
        char[] pass = password.getPassword();
        // getPassword hands back its own copy of the array, so clearing the callback wipes only
        // the callback's copy and leaves pass usable.
        password.clearPassword();
        if (name.getName() == null || pass == null)
        {
            System.err.println("No principal or password given");
            System.exit(1);
        }
        KrbAsReqBuilder builder = new KrbAsReqBuilder(new PrincipalName(name.getName().trim()), pass);
        Arrays.fill(pass, ' ');
        int status = 0;
        try
        {
            System.out.println(builder.action().getCreds());
        }
        catch (KrbException e)
        {
            System.err.println("Kerberos error " + e.returnCode() + ": " + e.getMessage());
            status = 1;
        }
        finally
        {
            builder.destroy();
        }
        // Exiting only after the finally block lets builder.destroy() run first.
        if (status != 0)
        {
            System.exit(status);
        }
    }
}
