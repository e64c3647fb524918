package hr.solmefen.lokovoznja;

/**
 * Input for one upload. email, month and year are read only for "SendToEmail", and syncguid only
 * for "SyncToSolmefen".
 */
public class SendLoccoParameter {
    public String type;
    public String email;
    public String month;
    public String year;
    public String syncguid;
}
