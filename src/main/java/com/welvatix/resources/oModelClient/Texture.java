/*
 * A plain value object that pairs a numeric id with a file name and an asset string. equals
 * compares all three fields. hashCode uses only id and fileName, so equal textures always hash
 * alike, and textures that differ only in asset share a hash.
 */
package com.welvatix.resources.oModelClient;

public class Texture {
    

    private int id;
    private String fileName;
    private String asset;
    
    
    public String getAsset() {
        return asset;
    }
    
    public String getFileName() {
        return fileName;
    }

    public int getId() {
        return id;
    }

    public void setAsset(final String asset) {
        this.asset = asset;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void setId(final int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        
        // Output looks like " { _id = 3 fileName = a.png asset = null } ", with null fields
        // printed as "null".
        sb.append(" {");

        sb.append(" _id = " + id);
        sb.append(" fileName = " + fileName);
        sb.append(" asset = " + asset);

        sb.append(" } ");
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = true;

        if (this == obj) {
            isEqual = true;
        } else {
            // The getClass check means a subclass instance never equals a plain Texture.
            if ((obj == null) || (obj.getClass() != this.getClass())) {
                isEqual = false;
            } else {

                // id, fileName and asset are compared.
                Texture other = (Texture) obj;
                if (id != other.id
                        || !(fileName == null ? other.fileName == null : fileName.equals(other.fileName))
                        || !(asset == null ? other.asset == null : asset.equals(other.asset))) {
                    isEqual = false;
                }
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        int hash = 31;

        // An id of 0 always hashes to 31 whatever the fileName; equals still tells such textures
        // apart. Example: id 5 with a null name gives 31 * 1 + 5 = 36.
        if (id == 0) {
            hash = 31;
        } else {
            if (fileName != null) {
                // Example: id 2 with name "a" ("a".hashCode() is 97) gives 31 + 97 = 128, then 31
                // * 128 + 2 = 3970.
                hash = 31 + fileName.hashCode();
            } else {
                hash = 1;
            }

            // Large values wrap around under int arithmetic; no exception is raised.
            hash = 31 * hash + id;
        }

        return hash;
    }

}
