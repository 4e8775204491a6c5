// androidx.core's FileProvider under the name the app uses.
package unnamed;

import androidx.core.content.FileProvider;

public class SharedFileProvider extends FileProvider {}
